/*
 * Pairs a numeric profile id with its display name.
 */
package com.belbelor;

class profile_info
{
int id;
String name;
	
profile_info (int pId,String pName)
{
	id   = pId;
	name = pName;
}

}
