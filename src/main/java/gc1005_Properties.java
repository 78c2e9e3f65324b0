//    Heathkit GC-1005 settings
//
//    This file is part of GC1005.  Defaults in the resource gc1005.properties,
//    the user's own in .gc1005.properties in the home folder.
//
class gc1005_Properties extends Heath_Properties {

  static final long serialVersionUID = 311100500005L;

  /**
   * The name gives both the jar resource and the file in the home folder.
   */
  public gc1005_Properties() { super("gc1005"); }
}
