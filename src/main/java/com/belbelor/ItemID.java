/*
 * Item ID with an optional parent ID, plus formatters that render both for log text. Integer IDs
 * are stored as decimal strings, and the one-argument forms set the parent to an empty string.
 */
package com.belbelor;

public class ItemID {
  public String item;
  public String parent;

  public ItemID() {
    // The default constructor leaves item and parent null, unlike the one-argument forms.
    assign(null,null);
  }

  public ItemID(String item) {
    assign(item);
  }
  public ItemID(int item) {
    assign(item);
  }
  
  public ItemID(String item, String parent) {
    assign(item,parent);
  }

  public void assign(String item, String parent) {
    this.item = item;
    this.parent = parent;
  }

  public void assign(int item, String parent) {
    assign("" + item, parent);
  }

  public void assign(String item) {
    assign(item, "");
  }

  public void assign(int item) {
    assign(item, "");
  }

  private static String Apo(String s) {
    // Null prints unquoted as "null"; any other text is wrapped in single quotes.
    if (s == null) return "" + s;
    else return "'" + s + "'";
  }

  private static String Parans(String s) {
    return "(" + s + ")";
  }

  private static String ID(String id) {
    if (id == null) return " ";
    else return " " + id + "=";
  }

  public String Pair() {
    String s = "";
    if (item != null) s = item;
    // Item "7" with parent "3" gives (7,3); an empty or null parent gives (7), and a null item
    // gives ().
    if (parent != null && !parent.equals("")) s += "," + parent;
    return Parans(s);
  }

  public String PairInfo() {
    return "aID=" + Pair();
  }

  public String PairInfo(short err) {
    return PairInfo() + " err=" + err;
  }

  public String PairInfo(String id, String txt) {
    return PairInfo() + ID(id) + Apo(txt);
  }

  public String PairInfo(int iID) {
    return PairInfo("iID", "" + iID);
  }

  public String PairInfo(String iID) {
    return PairInfo("iID", "" + iID);
  }
}
