/*
 * Plain holder for three integers named field, flags and label.
 */
package com.belbelor;

class FFL
{
	int field, flags, label;
}
