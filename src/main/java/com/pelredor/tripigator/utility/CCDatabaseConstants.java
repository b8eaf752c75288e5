/*
 * Holds the names of local database tables and their columns as string constants, with one nested
 * class per table. The destinations and plans tables share a shape of id, object key and json_data
 * columns, while the recent-activity table adds type, name, destination and last-viewed columns.
 */
package com.pelredor.tripigator.utility;

public class CCDatabaseConstants {

	public static final class TBL_DESTINATIONS {
		public static final String TABLE_NAME = "tbl_destinations";
		public static final String ID = "id";
		public static final String DESTINATION_ID = "destination_id";
		public static final String JSON_DATA = "json_data";
	}
	
	public static final class TBL_RECENT_ACTIVITY {
		public static final String TABLE_NAME = "tbl_recent_activities";
		public static final String ID = "id";
		public static final String RECENT_ID = "recent_id";
		public static final String RECENT_TYPE = "recent_type";
		public static final String RECENT_NAME = "recent_name";
		public static final String DESTINATION_ID = "destination_id";
		public static final String DESTINATION_NAME = "destination_name";
		/**
		 * The column string is last_viewed, not the constant's name, so raw SQL has to use that
		 * value.
		 */
		public static final String LAST_VIEWED_DATETIME = "last_viewed";
	}
	
	public static final class TBL_MY_PLANS {
		public static final String TABLE_NAME = "tbl_my_plans";
		public static final String ID = "id";
		public static final String PLAN_ID = "plan_id";
		public static final String JSON_DATA = "json_data";
	}

}
