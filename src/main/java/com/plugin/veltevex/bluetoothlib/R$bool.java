/*
 * Holds four boolean resource ids, 0x7f050000 to 0x7f050003, with type byte 0x05, and cannot be
 * instantiated.
 */
package com.plugin.veltevex.bluetoothlib;

/** bool values. */
@SuppressWarnings("all")
public final class R$bool {
  public static int abc_action_bar_embed_tabs = 0x7f050000;

  public static int abc_config_actionMenuItemAllCaps = 0x7f050001;

  public static int config_materialPreferenceIconSpaceReserved = 0x7f050002;

  public static int mtrl_btn_textappearance_all_caps = 0x7f050003;

  private R$bool() {}
}
