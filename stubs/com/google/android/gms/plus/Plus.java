// Stand-in for Google+ sign-in: signs in the account that a test or run handed over with
// setAccount, or is cancelled (null) when none was handed.
package com.google.android.gms.plus;

import android.content.Context;

public final class Plus {
    public static class Account {
        public final String id;
        public final String name;
        public final String email;
        public final String imageUrl;

        public Account(String id, String name, String email, String imageUrl) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.imageUrl = imageUrl;
        }
    }

    private static Account account;

    private Plus() {
    }

    /** The account the next sign-in gives; null means the user cancels. */
    public static synchronized void setAccount(Account account) {
        Plus.account = account;
    }

    /** The signed-in account, or null when the sign-in is cancelled. */
    public static synchronized Account signIn(Context context) {
        // Ignores the context and asks the user nothing, while the Plus API signs in through a
        // GoogleApiClient.
        return account;
    }
}
