/*
 * Four mutable static ints name boolean resources, valued 0x7f050000 through 0x7f050003 in
 * declaration order, in a class that cannot be instantiated.
 */
package com.tortalix.libbase;

public final class R$bool {
  public static int abc_action_bar_embed_tabs = 0x7f050000;
  public static int abc_config_actionMenuItemAllCaps = 0x7f050001;
  public static int config_materialPreferenceIconSpaceReserved = 0x7f050002;
  public static int mtrl_btn_textappearance_all_caps = 0x7f050003;

  private R$bool() {}
}
