/*
 * URI match codes that init registers with the provider's UriMatcher. Each table has an odd code
 * for the whole table and the next even code for a single row by id.
 */
package com.belbelor.android;

/** Database constants for the local content provider */
interface BelbeLor_DBDefs {
    int MATCH_PROVIDERS= 1;
    int MATCH_PROVIDERS_BY_ID= 2;
    int MATCH_ACCOUNTS= 3;
    int MATCH_ACCOUNTS_BY_ID= 4;
    int MATCH_DATASTORES= 5;
    int MATCH_DATASTORES_BY_ID= 6;
    int MATCH_TASKS= 7;
    int MATCH_TASKS_BY_ID= 8;
    int MATCH_NOTES= 9;
    int MATCH_NOTES_BY_ID= 10;
}
