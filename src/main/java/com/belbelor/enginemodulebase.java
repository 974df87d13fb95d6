/*
 * Wraps the JCallback64 value API for one engine module. It turns typed reads and writes of 8, 16,
 * 32 and 64-bit integers, byte buffers and UTF-8 text into little-endian byte arrays and back.
 * Values are addressed either by name or by numeric ID plus array index, and GetValueID maps a
 * name to its ID. Getters share an in/out VAR_short error: a pending real error skips the read,
 * while DB_NoContent or DB_NotFound on entry are cleared for the read and put back after a
 * success. GetVStr keeps the first real error in fErr, and fDbg turns on console traces of gets
 * and sets.
 */
package com.belbelor;

import java.io.UnsupportedEncodingException;

public class enginemodulebase extends debug implements syerror, sync_dbapidef, engine_defs {
    /**
     * Base ID that GetArrSize adds to an item ID to reach the stored array length of that item.
     */
    public int fArrSize;
    /**
     * Base ID that GetField adds to an item ID; the field text is read at index 0.
     */
    public int fField;
    /**
     * Base ID that GetTZName and SetTZName add to an item ID, so the timezone name of item k lives
     * at ID fTZName+k.
     */
    public int fTZName;
    private final int ByteSize = 1;
    private final int ShortSize = ByteSize * 2;
    private final int IntSize = ShortSize * 2;
    /**
     * 8 bytes; BSize maps each VALTYPE_INT* to one of these four sizes, which fix the buffer
     * lengths passed to JCallback64.
     */
    private final int LongSize = IntSize * 2;
    /**
     * First real read error seen by either GetVStr; once it is non-zero it is not overwritten, so
     * a caller can run a batch of GetVStr calls and check fErr once. Nothing shown here resets it.
     */
    public short fErr;
    /**
     * When true, reads and writes print their name or ID:index, their value and their type to
     * standard output.
     */
    public boolean fDbg;
    public boolean fOFFS_ok;

    public enginemodulebase(String myDB) {
        super(myDB);
        fErr = 0;
        fDbg = false;
        fOFFS_ok = false;
    }

    /**
     * Returns 0 for any type other than the four integer types, so callers must pass one of those.
     */
    private int BSize(short aValType) {
        int n = 0;
        switch(aValType) {
            case VALTYPE_INT8 : {
                n = ByteSize;
                break;
            }
            case VALTYPE_INT16: {
                n = ShortSize;
                break;
            }
            case VALTYPE_INT32: {
                n = IntSize;
                break;
            }
            case VALTYPE_INT64: {
                n = LongSize;
                break;
            }
        }
        return n;
    }

    /**
     * Builds the type label for debug output, e.g. VALTYPE_INT16 gives "16bit" passed through
     * SDK_util.Parans; an unknown type gives just "bit".
     */
    private String BIdent(short aValType) {
        String s = "";
        switch (aValType) {
            case VALTYPE_INT8 : {
                s = "8";
                break;
            }
            case VALTYPE_INT16: {
                s = "16";
                break;
            }
            case VALTYPE_INT32: {
                s = "32";
                break;
            }
            case VALTYPE_INT64: {
                s = "64";
                break;
            }
        }
        return SDK_util.Parans(s + "bit");
    }
/* helpers */
    // little-endian byte array of aValue with n bytes
    protected byte[] ToByteArray(long aValue, int n) {
        byte[] b = new byte[n];
        boolean neg = aValue < 0;
        for (int i = 0; i < n; i++) {
            b[i] = (byte)(aValue & 0xFF);
            // The shift rounds down, so a negative value ends at -1 (never 0) and every remaining
            // byte becomes 0xFF, e.g. -300 with n=2 gives D4 FE.
            aValue = aValue >> 8;
        }
        // For a negative value that fits in n bytes, the shift has already set bit 7 of the top
        // byte, so this OR leaves it as is; it makes ToInt read the bytes back as negative.
        if (neg) {
            // sign is lost, restore
            b[n-1] |= 0x80;
        }
        return b;
    }

    /**
     * Debug-tracing front end for the numeric setters: it sizes the array from the type via BSize,
     * so an unknown type yields an empty array.
     */
    private byte[] ToByteArray(String aValName, long aValue, short aValType) {
        int n = BSize(aValType);
        if (fDbg) {
            System.out.println("SET " + aValName + "=" + aValue + " " + BIdent(aValType) + " / n=" + n);
        }
        return ToByteArray(aValue, n);
    }

    /**
     * Inverse of ToByteArray: it sums the bytes little-endian as unsigned values, then subtracts
     * 256^n when the top byte has bit 7 set. E.g. D4 FE gives 212 + 254*256 = 65236, minus 65536 =
     * -300. For n=8, vFactor wraps to 0 and the sum has already wrapped into the signed range, so
     * the result still holds. An empty array throws, because b[n-1] is read first.
     */
    protected long ToInt(byte[] b) {
        long vFactor = 1;
        int n = b.length;
        boolean neg = b[n-1] < 0;
        long v = 0;
        for (int i = 0; i < n; i++) {
            int bi = b[i];
            //convert to unsigned/positive value
            if (bi < 0) bi = bi + 256;
            v = v + vFactor * (bi);
            vFactor = vFactor * 256;
        }
        if (neg) {
            // two's complement for negative values
            v = v - vFactor;
        }
        return v;
    }
/* helpers */

/* SDK helpers */
    private String ID_Index(int aID, int aIndex) {
        return aID + ":" + aIndex;
    }

    /**
     * Resolves a value name to the numeric ID used by the by-ID methods; SetTZName(String, String)
     * relies on it.
     */
    public int GetValueID(String aName) {
        return JCallback64.GetValueID(fThisCB, fKey, aName);
    }
/* SDK helpers */

/* Global */    
    private long GetInt(String aValName, short aValType, VAR_short err) {
        long v = 0;
        boolean noContent = err.value == DB_NoContent;
        boolean noValue = err.value == DB_NotFound;
        if (noContent || noValue) err.value = 0;
        if (err.value == 0) {        
            int n = BSize(aValType);
            byte[] b = new byte[n];
            VAR_long vSize = new VAR_long();
            err.value = JCallback64.GetValue(fThisCB, fKey, aValName, aValType, b, n, vSize);
            if (err.value == 0) {
                v = ToInt(b);
            }
            // Missing and out-of-range values both become DB_NoContent, so callers need test only
            // one code; v stays 0.
            if ((err.value == LOCERR_OUTOFRANGE) || (err.value == DB_NotFound))
                err.value = DB_NoContent;

        }
        if (err.value == 0) {
            if (noContent) err.value = DB_NoContent;
            if (noValue) err.value = DB_NotFound;
        }
        if (fDbg) {
            System.out.println("GET " + aValName + "=" + v + " " + BIdent(aValType));
        }
        return v;
    }

    public byte GetInt8(String aValName, VAR_short err) {
        return (byte) GetInt(aValName, VALTYPE_INT8, err);
    }

    public short GetInt16(String aValName, VAR_short err) {
        return (short) GetInt(aValName, VALTYPE_INT16, err);
    }

    public int GetInt32(String aValName, VAR_short err) {
        return (int) GetInt(aValName, VALTYPE_INT32, err);
    }

    public long GetInt64(String aValName, VAR_short err) {
        return GetInt(aValName, VALTYPE_INT64, err);
    }

    /**
     * Reads raw bytes into b, up to b.length; the size reported in vSize is not returned to the
     * caller.
     */
    public short GetBuf(String aValName, byte[] b) {
        VAR_long vSize = new VAR_long();
        return JCallback64.GetValue(fThisCB, fKey, aValName, VALTYPE_BUF, b, b.length, vSize);
    }
    
    /**
     * Queries the stored size by passing a null buffer of length 0; any error, including a missing
     * value, yields 0.
     */
    public int GetSize(String aValName, short aValType) {
        short err;
        VAR_long vSize = new VAR_long();
        err = JCallback64.GetValue(fThisCB, fKey, aValName, aValType, null, 0, vSize);
        if (err != 0) {
             return 0;
        } else {
            return (int) vSize.value;
        }
    }

    /**
     * Reads text under the same err in/out rules as GetInt, except that a missing value is not
     * mapped to DB_NoContent. An 80-byte buffer covers short strings in one call. On
     * LOCERR_TRUNCATED the size is fetched with GetSize and the read is repeated with one spare
     * byte, e.g. a 200-byte value gets a 201-byte buffer. Only vSize.value bytes are decoded as
     * UTF-8.
     */
    public String GetStr(String aValName, VAR_short err) {
        String s = "";
        boolean noContent = err.value == DB_NoContent;
        boolean noValue = err.value == DB_NotFound;
        if (noContent || noValue) err.value = 0;
        if (err.value == 0) {
            byte[] f;
            f = new byte[80];
            VAR_long vSize = new VAR_long();
            err.value = JCallback64.GetValue(fThisCB, fKey, aValName, VALTYPE_TEXT, f, 80, vSize);
            if (err.value == LOCERR_TRUNCATED) {
                vSize.value = GetSize(aValName, VALTYPE_TEXT);
                f = new byte[(int) vSize.value+1];
                err.value = JCallback64.GetValue(fThisCB, fKey, aValName, VALTYPE_TEXT, f, vSize.value+1, vSize);
            }
            if (err.value == 0) {
                try { s = new String(f, 0, (int) vSize.value, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            }
        }
        if (err.value == 0) {
            if (noContent) err.value = DB_NoContent;
            if (noValue) err.value = DB_NotFound;
        }
        if (fDbg) {
            System.out.println("GET " + aValName + "=" + SDK_util.Apo(s));
        }
        return s;
    }

    /**
     * Returns 0 both on success and on DB_NoContent. aWithContent becomes true on success and
     * false on any other error. On DB_NoContent it is left as the caller set it, so initialise it
     * first.
     */
    public short GetStr(String aValName, VAR_String aText, VAR_boolean aWithContent) {
        short err;
        VAR_short errWrap = new VAR_short();
        aText.value = GetStr(aValName, errWrap);
        err = errWrap.value;
        if (err == 0) aWithContent.value = true;
        if (err == DB_NoContent) err = 0;
        if (err != 0) aWithContent.value = false;
        return err;
    }

    // special, wrapper for GetStr
    // keeps the first real error in fErr
    public String GetVStr(String s) {
        String v;
        VAR_short err = new VAR_short();

        v = GetStr(s, err);
        if ((fErr == 0) && (err.value != 0) && (err.value != DB_NoContent) && (err.value != DB_NotFound)) {
            fErr = err.value;
        }
        return v;
    }
/* Global */

/* By ID */    
    private long GetInt(int aID, int arrIndex, short aValType, VAR_short err) {
        long v = 0;
        boolean noContent = err.value == DB_NoContent;
        boolean noValue = err.value == DB_NotFound;
        if (noContent || noValue) err.value = 0;
        if (err.value == 0) {        
            int n = BSize(aValType);
            byte[] b = new byte[n];
            err.value = JCallback64.GetValueByID(fThisCB, fKey, aID, arrIndex, aValType, b, n, new VAR_long());
            if (err.value == 0) {
                v = ToInt(b);
            }
            if ((err.value == LOCERR_OUTOFRANGE) || (err.value == DB_NotFound))
                err.value = DB_NoContent;

        }
        if (err.value == 0) {
            if (noContent) err.value = DB_NoContent;
            if (noValue) err.value = DB_NotFound;
        }
        if (fDbg) {
            System.out.println("GET " + ID_Index(aID, arrIndex) + "=" + v + " " + BIdent(aValType));
        }
        return v;
    }

    public byte GetInt8_E(int aID, int arrIndex, VAR_short err) {
        return (byte) GetInt(aID, arrIndex, VALTYPE_INT8, err);
    }

    public short GetInt16_E(int aID, int arrIndex, VAR_short err) {
        return (short) GetInt(aID, arrIndex, VALTYPE_INT16, err);
    }

    public int GetInt32_E(int aID, int arrIndex, VAR_short err) {
        return (int) GetInt(aID, arrIndex, VALTYPE_INT32, err);
    }

    public long GetInt64_E(int aID, int arrIndex, VAR_short err) {
        return GetInt(aID, arrIndex, VALTYPE_INT64, err);
    }

	public short GetBuf(int aID, int arrIndex, byte[] b) {
        VAR_long vSize = new VAR_long();
        return JCallback64.GetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_BUF, b, b.length, vSize);
    }

    public int GetSize(int aID, int arrIndex, short aValType) {
        short err;
        VAR_long vSize = new VAR_long();
        err = JCallback64.GetValueByID(fThisCB, fKey, aID, arrIndex, aValType, null, 0, vSize);
        if (err != 0) {
             return 0;
        } else {
            return (int) vSize.value;
        }
    }

    /**
     * Errors are discarded here: a failed read returns 0, which cannot be told apart from a stored
     * 0.
     */
    public byte GetInt8(int aID, int arrIndex) {
        return (byte) GetInt(aID, arrIndex, VALTYPE_INT8, new VAR_short());
    }

    public short GetInt16(int aID, int arrIndex) {
        return (short) GetInt(aID, arrIndex, VALTYPE_INT16, new VAR_short());
    }

    public int GetInt32(int aID, int arrIndex) {
        return (int) GetInt(aID, arrIndex, VALTYPE_INT32, new VAR_short());
    }

    public long GetInt64(int aID, int arrIndex) {
        return GetInt(aID, arrIndex, VALTYPE_INT64, new VAR_short());
    }

    /**
     * By-ID counterpart of GetStr(String, VAR_short), with the same 80-byte first try and the same
     * resize-and-retry on truncation.
     */
    public String GetStr_E(int aID, int arrIndex, VAR_short err) {
        String s = "";
        boolean noContent = err.value == DB_NoContent;
        boolean noValue = err.value == DB_NotFound;
        if (noContent || noValue) err.value = 0;
        if (err.value == 0) {
            byte[] f;
            f = new byte[80];
            VAR_long vSize = new VAR_long();
            err.value = JCallback64.GetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_TEXT, f, 80, vSize);
            if (err.value == LOCERR_TRUNCATED) {
                vSize.value = GetSize(aID, arrIndex, VALTYPE_TEXT);
                f = new byte[(int) vSize.value+1];
                err.value = JCallback64.GetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_TEXT, f, vSize.value+1, vSize);
            }
            if (err.value == 0) {
                try { s = new String(f, 0, (int) vSize.value, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            }
        }
        if (err.value == 0) {
            if (noContent) err.value = DB_NoContent;
            if (noValue) err.value = DB_NotFound;
        }
        if (fDbg) {
            System.out.println("GET " + ID_Index(aID, arrIndex) + "=" + SDK_util.Apo(s));
        }
        return s;
    }

    /**
     * Errors are discarded; a failed read returns the empty string.
     */
    public String GetStr(int aID, int arrIndex) {
        VAR_short err = new VAR_short();
        return GetStr_E(aID, arrIndex, err);
    }

    /**
     * Same return value and aWithContent rules as GetStr(String, VAR_String, VAR_boolean).
     */
    public short GetStr(int aID, int arrIndex, VAR_String aText, VAR_boolean aWithContent) {
        short err;
        VAR_short errWrap = new VAR_short();
        aText.value = GetStr_E(aID, arrIndex, errWrap);
        err = errWrap.value;
        if (err == 0) aWithContent.value = true;
        if (err == DB_NoContent) err = 0;
        if (err != 0) aWithContent.value = false;
        return err;
    }

    public String GetVStr(int aID, int arrIndex) {
        String v;
        VAR_short err = new VAR_short();

        v = GetStr_E(aID, arrIndex, err);
        // Unlike the by-name GetVStr, this one also ignores LOCERR_OUTOFRANGE, so reading past the
        // end of an array does not set fErr.
        if ((fErr == 0) && (err.value != 0) && (err.value != DB_NoContent) && (err.value != DB_NotFound) && (err.value != LOCERR_OUTOFRANGE)) {
            fErr = err.value;
        }
        return v;
    }

    /**
     * Reads index 0 of ID fField+aID, e.g. fField=100 and aID=5 reads ID 105.
     */
    public String GetField(int aID) {
        return GetStr(fField+aID, 0);
    }

    /**
     * Reads index 0 of ID fArrSize+aID as a 32-bit length; an error gives 0.
     */
    public int GetArrSize(int aID) {
        return GetInt32(fArrSize+aID, 0);
    }

    /**
     * Returns the larger of the two lengths, e.g. 3 and 5 give 5, so one loop can cover both
     * arrays.
     */
    public int GetArrSize(int aID1, int aID2) {
        int arr = GetArrSize(aID1);
        int a = GetArrSize(aID2);
        if (arr < a) arr = a;
        return arr;
    }

    public String GetTZName(int aID, int arrIndex) {
        return GetStr(fTZName+aID, arrIndex);
    }

    // shortcut
    public String GetTZName(int aID) {
        return GetTZName(aID, 0);
    }
/* By ID */    

/* Write */
/* Global */
    public short SetInt8(String aValName, byte value) {
        // Each integer setter encodes the value little-endian at the type's width and returns the
        // JCallback64 status unchanged.
        byte[] b = ToByteArray(aValName, value, VALTYPE_INT8);
        return JCallback64.SetValue(fThisCB, fKey, aValName, VALTYPE_INT8, b, b.length);
    }

    public short SetInt16(String aValName, short value) {
        byte[] b = ToByteArray(aValName, value, VALTYPE_INT16);
        return JCallback64.SetValue(fThisCB, fKey, aValName, VALTYPE_INT16, b, b.length);
    }

    public short SetInt32(String aValName, int value) {
        byte[] b = ToByteArray(aValName, value, VALTYPE_INT32);
        return JCallback64.SetValue(fThisCB, fKey, aValName, VALTYPE_INT32, b, b.length);
    }

    public short SetInt64(String aValName, long value) {
        byte[] b = ToByteArray(aValName, value, VALTYPE_INT64);
        return JCallback64.SetValue(fThisCB, fKey, aValName, VALTYPE_INT64, b, b.length);
    }

    /**
     * A null buffer writes nothing and returns 0.
     */
    public short SetBuf(String aValName, byte[] b) {
        short err = 0;
		int len = b == null ? 0 : b.length;
        if (b != null) {
            err = JCallback64.SetValue(fThisCB, fKey, aValName, VALTYPE_BUF, b, len);
        }
        if (fDbg) {
            System.out.println("SET (Buf) " + aValName + " len=" + len + " / err=" + err);
        }
        return err;
    }
    
    /**
     * Encodes the text as UTF-8, and a null aText throws NullPointerException, which SetVStr
     * avoids. The catch only satisfies the checked exception, since every Java platform supports
     * UTF-8.
     */
    public short SetStr(String aValName, String aText) {
        short err = 0;
        try {
            byte[] b = aText.getBytes("UTF-8");
            err = JCallback64.SetValue(fThisCB, fKey, aValName, VALTYPE_TEXT, b, b.length);
            if (fDbg) {
                System.out.println("SET " + aValName + "=" + SDK_util.Apo(aText) + " / err=" + err);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * Skips the write and returns 0 when the name is null or empty or the text is null.
     */
    public short SetVStr(String aValName, String aText) {
        if ((aValName == null) || aValName.equals("") || (aText == null) )
            return 0;
        else
            return SetStr(aValName, aText);
    }

    // set timezone name
    public short SetTZName(String aValName, String tz) {
        // Resolves the name to its ID, then writes the text at index 0 of fTZName plus that ID,
        // which GetTZName(aID) reads back.
        return SetTZName(GetValueID(aValName), 0, tz);
    }
/* Global */

/* By ID */    
    public short SetInt8(int aID, int arrIndex, byte value) {
        // By-ID setters encode the same way as the by-name ones and label debug output with
        // ID:index.
        byte[] b = ToByteArray(ID_Index(aID, arrIndex), value, VALTYPE_INT8);
        return JCallback64.SetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_INT8, b, b.length);
    }

    public short SetInt16(int aID, int arrIndex, short value) {
        byte[] b = ToByteArray(ID_Index(aID, arrIndex), value, VALTYPE_INT16);
        return JCallback64.SetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_INT16, b, b.length);
    }

    public short SetInt32(int aID, int arrIndex, int value) {
        byte[] b = ToByteArray(ID_Index(aID, arrIndex), value, VALTYPE_INT32);
        return JCallback64.SetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_INT32, b, b.length);
    }

    public short SetInt64(int aID, int arrIndex, long value) {
        byte[] b = ToByteArray(ID_Index(aID, arrIndex), value, VALTYPE_INT64);
        return JCallback64.SetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_INT64, b, b.length);
    }

    /**
     * Unlike SetBuf(String, byte[]), b must not be null here, since b.length is read before the
     * call.
     */
    public short SetBuf(int aID, int arrIndex, byte[] b) {
        return JCallback64.SetValueByID(fThisCB, fKey, aID, arrIndex , VALTYPE_BUF, b, b.length);
    }

	public short SetStr(int aID, int arrIndex, String aText) {
        short err = 0;
        try {
            if (fDbg) {
                System.out.println("SET " + ID_Index(aID, arrIndex) + "=" + SDK_util.Apo(aText));
            }
            byte[] b = aText.getBytes("UTF-8");
            err = JCallback64.SetValueByID(fThisCB, fKey, aID, arrIndex, VALTYPE_TEXT, b, b.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return err;
    }

    public short SetStrCS(int aID, int arrIndex, String aText) {
        return SetStr(aID, arrIndex, SDK_util.CutSP(aText));
    }
    
    // special, only set if not null, returns error=0 if aText is null
    public short SetVStr(int aID, int arrIndex, String aText) {
        if (aText == null) 
            return 0;
        else
            return SetStr(aID, arrIndex, aText);
    }

    // set timezone name
    public short SetTZName(int aID, int arrIndex, String tz) {
        return SetStr(fTZName+aID, arrIndex, tz);
    }
/* By ID */    
}
