/*
 * Groups int values for single contact fields with FFL objects for organisation, dates, phone,
 * email, web and street. The constructor allocates each FFL, so none starts null.
 */
package com.belbelor;

class TEngOffs_CC {
	int fn, n_first, n_last, n_middle, n_prefix, n_suffix, nickName, title, dept, note,
			categories;
	int adr_addtl, adr_city, adr_country, adr_label, adr_pobox, adr_reg, adr_zip;
	int photo, photo_size, photo_type;

	FFL org, bday, aniv;

	FFL tel;

	FFL email;

	FFL web;

	FFL adr_street;

	TEngOffs_CC() {
		org = new FFL();
		bday = new FFL();
		aniv = new FFL();
		tel = new FFL();
		email = new FFL();
		web = new FFL();
		adr_street = new FFL();
	}
} // TEngOffs_CC
