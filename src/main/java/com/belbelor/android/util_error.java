/*
 * Turns a short sync error code into a user-facing message built from string resources. ErrText
 * reduces codes of 30000 and above by 30000, then maps the code to a string id through a switch.
 * When a code has no entry, it falls back to the generic sync_err text with the number appended.
 * HttpError tells callers which codes are treated as HTTP errors.
 */
package com.belbelor.android;

import android.content.Context;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.syerror;

public class util_error implements syerror
{

/**
 * Returns true for 20046, 20047 and any offset code. For example, 30404 and 20046 give true, while
 * 404 gives false.
 */
public static boolean HttpError(short err)	// short: 16bit, x >= 30000 = errcode: 32768 => x <= 2768
//########################################################
{
	return (err >= 30000 || err == 20047 || err == 20046);
}

/**
 * Returns "" for a null context. For example, 30404 becomes 404 with the http_err_404 text and
 * yields "http err=404   " plus SDK_util.Parans of that text. An unmapped 12345 yields the
 * sync_err text plus "  err=12345".
 */
public static String ErrText(Context context, short err, boolean syncInfo)
//#################################################################
{
	String s = "";
	int id = 0;

	if (context == null)
		return "";

	// http errors are passed offset by 30000
	boolean httpErr = (err >= 30000);
	// The subtraction lets one case list serve both forms, so 30401 and 401 both reach
	// http_err_401.
	if (httpErr)
		err -= 30000;

	switch (err)
	{
		case 0:									id = R.string.sync_err_0;		break;

		case 20006:
		case 20007:								id = R.string.sync_err_20006;	break;
		case 20012:								id = R.string.sync_err_20012;	break;
		case 20014:								id = R.string.sync_err_20014;	break;
		case 20017:								id = R.string.sync_err_20017;	break;
		case 20018:								id = R.string.sync_err_20018;	break;
		case 20019:								id = R.string.sync_err_20019;	break;
		case 20021:								id = R.string.sync_err_20021;	break;
		case 20022:								id = R.string.sync_err_20022;	break;
		case 20023:								id = R.string.sync_err_20023;	break;
		case 20025:								id = R.string.sync_err_20025;	break;
		case 20029:								id = R.string.sync_err_20029;	break;
		case 20031:								id = R.string.sync_err_20031;	break;
		case 20032:								id = R.string.sync_err_20032;	break;
		case 20036:								id = R.string.sync_err_20036;	break;
		case 20043:								id = R.string.sync_err_20043;	break;
		case 20046:								id = R.string.sync_err_20046;	break;
		case 20047:								id = R.string.sync_err_20047;	break;
		case 20048:								id = R.string.sync_err_20048;	break;
		case 20049:								id = R.string.sync_err_20049;	break;
		case 20050:								id = R.string.sync_err_20050;	break;
		case 20051:								id = R.string.sync_err_20051;	break;
		case 20052:								id = R.string.sync_err_20052;	break;
		case 20053:								id = R.string.sync_err_20053;	break;

		case 401:
		case 10401:								id = R.string.http_err_401;		break;	// http:401 Unauthorized
		case 403:
		case 10403:								id = R.string.http_err_403;		break;	// http:403 Forbidden
		case 404:
		case 10404:								id = R.string.http_err_404;		break;	// http:404
		case 405:								id = R.string.http_err_405;		break;	// http:405
		case 406:								id = R.string.http_err_406;		break;	// http:406 Not acceptable
		case 420:								id = R.string.sync_err_420;		break;	// http:420
		case 510:								id = R.string.sync_err_510;		break;	// http:510
		case 10420:								id = R.string.sync_loc_420;		break;
		case 10510:								id = R.string.sync_loc_510;		break;
	}

	boolean withTxt = (id != 0);

	if (!withTxt)
		id = R.string.sync_err;

	s = util.RS(context, id);

	// Codes 0 and 20051 keep their resource text unchanged. With syncInfo, mapped sync codes other
	// than 20032 and 20017 get the generic sync_err text as a prefix.
	if (err != 0 && err != 20051)
	{
		if (httpErr)
			s = "http err=" + err + (!withTxt ? "" : "   " + SDK_util.Parans(s));
		else
		{
			if (syncInfo && withTxt && err != 20032 && err != 20017)
				s = util.RS(context, R.string.sync_err) + " " + s;
		}
	}

	// Unmapped non-HTTP codes get the number appended, while HTTP codes already carry it in the
	// "http err=" prefix.
	if (!withTxt && !httpErr)
		s += "  err=" + err;

	return s;
}
}
