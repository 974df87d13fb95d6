/*
 * Collects the Android contacts provider constants: content URIs, column names, mimetype strings
 * and the projections used to query data and group rows. Many kinds of item share the generic
 * dataN columns, so one column holds a different field depending on the row's mimetype. N_ITEM,
 * N_NAME and the N_ITEM_* numbers run in parallel, so one index selects both a mimetype string and
 * its display name.
 */
package com.belbelor.android;

import android.net.Uri;

public interface CC {

String CC_MyDB = "cc_contacts";

Uri RAW_CC_URI = Uri.parse("content://com.android.contacts/raw_contacts");
Uri CC_URI = Uri.parse("content://com.android.contacts/data");
Uri GROUP_URI = Uri.parse("content://com.android.contacts/groups");

String CC_MIMETYPE = "mimetype";

String CC_RAW_ID = "raw_contact_id";
/**
 * Sorts data rows by raw contact and then by mimetype, so all rows of one raw contact arrive
 * together.
 */
String CC_ORD = CC_RAW_ID + " ASC, "+ CC_MIMETYPE + " ASC";

String CC_ROW_ID = "data1", CC_SOURCE_ID = "group_sourceid";

String CC_ITEM_NAME = "vnd.android.cursor.item/name";
String CC_ITEM_PHONE = "vnd.android.cursor.item/phone_v2";
String CC_ITEM_RELATION = "vnd.android.cursor.item/relation";
String CC_ITEM_MEMBER = "vnd.android.cursor.item/group_membership";
String CC_ITEM_ORG = "vnd.android.cursor.item/organization";
/**
 * Sits at index 0 of N_ITEM; CC_Del adds a mimetype filter only for indexes above 0.
 */
String CC_ITEM_NONE = "<none>";
String CC_ITEM_EMAIL = "vnd.android.cursor.item/email_v2";
String CC_ITEM_WEBSITE = "vnd.android.cursor.item/website";
String CC_ITEM_POSTAL = "vnd.android.cursor.item/postal-address_v2";
String CC_ITEM_PHOTO = "vnd.android.cursor.item/photo";
String CC_ITEM_PHOTO_X = "vnd.android.cursor.item/photo_v1_extras";
String CC_ITEM_NOTE = "vnd.android.cursor.item/note";
String CC_ITEM_NICKNAME = "vnd.android.cursor.item/nickname";
/**
 * The photo blob column, which is also the last column of PROJ_CC.
 */
String CC_PHOTO = "data15";
String CC_ITEM_EVENT = "vnd.android.cursor.item/contact_event";
String CC_ITEM_MISC = "vnd.com.google.cursor.item/contact_misc";

String CC_N_FIRST = "data2";
String CC_N_LAST = "data3";
String CC_N_PREFIX = "data4";
String CC_N_MIDDLE = "data5";
String CC_N_SUFFIX = "data6";
String CC_TEL = "data1";
String CC_EMAIL = "data1";
String CC_NEIGHBORHOOD = "data6";
String CC_STREET = "data4";
String CC_POBOX = "data5";
String CC_CITY = "data7";
String CC_REGION = "data8";
String CC_POSTCODE = "data9";
String CC_COUNTRY = "data10";
String CC_ORG = "data1";
String CC_DEPARTMENT = "data5";
String CC_TITLE = "data4";
String CC_ADR_LABEL = "data3";
String CC_ORG_LABEL = "data3";
String CC_ADR = "data1";
String CC_EVENT = "data1";
String CC_NOTE = "data1";
String CC_NICKNAME = "data1";
String CC_ADR_TYPE = "data2";
String CC_ORG_TYPE = "data2";
String CC_TEL_TYPE = "data2";
String CC_EMAIL_TYPE = "data2";
String CC_EVENT_TYPE = "data2";
String CC_WEB = "data1";
String CC_FN = "data1";

String CC_TEL_LABEL = "data3";
String CC_EMAIL_LABEL = "data3";
String CC_EVENT_LABEL = "data3";
String CC_WEB_LABEL = "data3";
String CC_WEB_TYPE = "data2";

String UNNAMED = "<unnamed>";


/**
 * Result columns follow this order, so adding or moving a name shifts the position of every later
 * column in query results.
 */
String[] PROJ_CC = new String[] { "raw_contact_id", "account_name", "account_type", "_id", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "group_sourceid", "data15" };
String[] PROJ_GROUP = new String[] { "_id", "account_name", "account_type", "title", "notes" };

// content-item types & names
String[] N_ITEM = new String[] { CC_ITEM_NONE, CC_ITEM_NAME, CC_ITEM_MEMBER, CC_ITEM_ORG, CC_ITEM_PHONE, CC_ITEM_EMAIL, CC_ITEM_WEBSITE, CC_ITEM_POSTAL, CC_ITEM_PHOTO, CC_ITEM_PHOTO_X, CC_ITEM_NICKNAME, CC_ITEM_NOTE, CC_ITEM_RELATION, CC_ITEM_EVENT, CC_ITEM_MISC };
String[] N_NAME = new String[] { "NONE", "NAME", "MEMBER", "ORG", "PHONE", "EMAIL", "WEBSITE", "POSTAL", "PHOTO", "PHOTO_X", "NICKNAME", "NOTE", "RELATION", "EVENT", "MISC" };

/**
 * Each number must equal the position of its entry in N_ITEM and N_NAME; a new kind needs an entry
 * appended to both arrays and the next number.
 */
int N_ITEM_NONE = 0;
int N_ITEM_NAME = 1;
int N_ITEM_MEMBER = 2;
int N_ITEM_ORG = 3;
int N_ITEM_PHONE = 4;
int N_ITEM_EMAIL = 5;
int N_ITEM_WEBSITE = 6;
int N_ITEM_POSTAL = 7;
int N_ITEM_PHOTO = 8;
int N_ITEM_PHOTO_X = 9;
int N_ITEM_NICKNAME = 10;
int N_ITEM_NOTE = 11;
int N_ITEM_RELATION = 12;
int N_ITEM_EVENT = 13;
int N_ITEM_MISC = 14;
}
