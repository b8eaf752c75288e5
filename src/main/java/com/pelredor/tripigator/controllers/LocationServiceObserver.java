/*
 * Single-method callback handing implementers a boolean flag and a CCDestination.
 */
package com.pelredor.tripigator.controllers;

import com.pelredor.tripigator.model.CCDestination;

public interface LocationServiceObserver {

	void onLocationServiceObserver(boolean enable,CCDestination desc);
}
