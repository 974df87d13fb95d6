package com.belbelor;


/**
 * Provides Base64 encoding and decoding.
 */
public class Base64
{

   /**
    * Maximum line length (76) of Base64 output.
    */
   private final static int splitLinesAt = 76;

   
   /**
    * The 64 valid Base64 values.
    */
   private final static byte[] Enc = new byte[ 64 ];
      
   /**
    * Translates a Base64 value to its 6-bit reconstruction value
    * (0 for all other bytes).
    **/
   private final static byte[] Dec = new byte[ 256 ];
   
   static int nn = 0;
// Build the encoding and decoding tables.
   static {
	   int i = 0;
	   // Table order is A-Z, a-z, 0-9, '+', '/', with 65, 97 and 48 as the ASCII codes of 'A', 'a'
	   // and '0'.
	   for( ; i <  26; i++ ) { Enc[              i] = (byte)(65+i); }
	   for( ; i <  52; i++ ) { Enc[              i] = (byte)(97+(i-26)); }
	   for( ; i <  62; i++ ) { Enc[              i] = (byte)(48+(i-52)); }
	   Enc[62] = (byte)'+'; Enc[63] = (byte)'/';
// Specify also decoding
       for( i = 0; i <  256; i++ ) { Dec[i] = (byte)0; }
       // Bytes outside the alphabet keep the value 0, so they decode the same as 'A'.
       for( i = 0; i <   64; i++ ) { Dec[Enc[i]] = (byte)i; }
   }
  
/* extend a byte array to a target length with zeros */
private static byte[] zeroPad(final int length, final byte[] bytes)
{
    byte[] padded = new byte[length];	// return new array
    System.arraycopy(bytes, 0, padded, 0, bytes.length); // copy bytes into padded
    return padded;
}
/**
 * Converts a string into its UTF-8 bytes
 *
 */
public static byte[] ByteArray(String s)
{
byte b[] ;
   try { b = s.getBytes( "UTF-8" ); }	// 8-bit characters in UTF-8 format
   catch( Exception e ) //replaces UnsupportedEncodingException
   { b = s.getBytes(); }	// use default encoding
return b;
}


public static String encode(String s, int linebreak_offs)
{
   return encode(ByteArray(s), linebreak_offs);
}

/**
 * Encodes a byte array into Base64 notation.
 *
 * @param b The data to convert
 */
public static String encode(byte[] b, int linebreak_offs)
{
return new String(encodeB(b, "", linebreak_offs));
}


/**
 * Encodes a byte array into Base64 notation.
 *
 */
public static byte[] encodeB(byte[] b, String s, int linebreak_offs)
{
   byte t[] = ByteArray(s);
   int tLen = t.length;
   // The offset is rounded up to a multiple of 4 so breaks fall on whole groups, e.g. 5 becomes 8.
   int lb = (linebreak_offs+3)/4*4;
   int len      = b.length;
   // Example: 5 bytes give ((5+2)/3)*4 = 8 characters.
   int len43 = ((len+2) /3)*4; // +2 ~(((len/3)*3) < len) results in "ceiling", then encoding
   // Example: len43 = 152 and lb = 0 give 152/76*2 = 4 extra bytes, matching the two breaks the
   // loop inserts.
   final int nl  = ((len43+lb   ) / splitLinesAt) *2; // 2 cr/lf characters inserted
   len43 += nl;
   // Example: 4 bytes need 2 padding bytes, and zeroPad makes bs a multiple of 3 long.
   final int lades = ((3 - ((len    )%3)) % 3); // number of padding bytes
// Prefix is copied in front of the encoded data
   byte[] bs =  zeroPad(len+lades, b);
   // The size holds the prefix, the groups and the line breaks; the lades '=' bytes replace the
   // last characters of the last group.
   byte[] r = new byte[ tLen + len43 ];
   int i;
   for( i = 0; i < tLen; i++ ) { r[i] = t[i]; }
   int k  = tLen;
   for( i =  0; i < bs.length; i += 3 )
   {
       int j  = (bs[i  ] & 0xFF) << 16
			  | (bs[i+1] & 0xFF) << 8
			  | (bs[i+2] & 0xFF);
	   r[ k++ ] = Enc[(j >> 18) & 0x3f]; 								
	   r[ k++ ] = Enc[(j >> 12) & 0x3f]; 								
	   r[ k++ ] = Enc[(j >>  6) & 0x3f]; 								
	   r[ k++ ] = Enc[(j >>  0) & 0x3f];
	   if( i+3 >= bs.length ) { for( int p = 1; p <= lades; p++ ) r[k-p] = (byte)'='; }
	   // lb counts the characters on the current line, starting from the rounded offset.
	   lb +=4;
// Add CRLF when the line length is reached
	   if ( lb >= splitLinesAt ) { r[k++] = (byte) 0x0D;  	// Insert CR
		   					 	r[k++] = (byte) 0x0A; 		// Insert LF
		   					 	lb = 0;
	   }
   }
return r;
}

/**
 * Returns the next decoded 6-bit value, skipping CR, LF, blank and '=';
 * 0 at the end of the data
 *
 */
private static byte nextDecodedByte(byte[] b, VAR_int pos, int len)
{
	// pos advances across calls, so each run of four calls in decode consumes one group.
	while (pos.value < len)
	{
		byte q = b[pos.value++];
		if (q == 0x0D || q == 0x0A || q == ' ' || q == '=')
			;
		 else return Dec[ q & 0xFF ];
	}
// Past the end, 0 is returned, so a short final group decodes as zero bits.
return 0;
}

/**
 * Decodes Base64 data into octets
 *
 */
public static byte[] decode (String s)
{
	byte b[] = ByteArray(s);
    final int len = b.length;
// Count number of real bytes of Base64 data
	int la = 0;
	int pad = 0;
    int i;
    for (i = 0; i < len; i++)
    {	byte q = b[i];
    	if (q == '=') pad++;
    	 else if (q == 0x0D || q == 0x0A || q == ' ')
			;
          else la++;
    }

   // The '=' signs fill the last group, e.g. 10 data characters and "==" give 12/4*3-2 = 7 bytes.
   final int rLa = ((la + pad) / 4)*3 - pad;
   byte[] r = new byte[ rLa ];
   VAR_int pos = new VAR_int(0);
   int k = 0;
   for (i = 0; i < la; i += 4 )
   {
      int b0 = nextDecodedByte(b, pos, b.length);
      int b1 = nextDecodedByte(b, pos, b.length);
      int b2 = nextDecodedByte(b, pos, b.length);
      int b3 = nextDecodedByte(b, pos, b.length);
      int  j = (b0 << 18) + (b1 << 12) + (b2 << 6) + b3;

      byte r0  = (byte) ((j >> 16) & 0xFF);
      byte r1  = (byte) ((j >>  8) & 0xFF);
      byte r2  = (byte) ( j        & 0xFF);
      // These checks drop any bytes beyond rLa at the end of the data.
      if ( k         < r.length ) { r[k++] = r0;
    	  if (k      < r.length ) { r[k++] = r1;
    		  if (k  < r.length ) { r[k++] = r2; } } }
   }
return r;
}   // end decode

}   // end class Base64
