/*
 * Maps string names to int resource IDs for the Android resource system. Each public static field
 * holds one ID, and an ID like this is what Android's Resources.getString(int) takes, while the
 * text itself lives outside this class. The values run without gaps from 0x7f120000 to 0x7f1202e0,
 * one per field, in the order the names sort by character code. All of them share the high half
 * 0x7f12, and the low half equals the field's position, 0 to 736. The class has no methods and no
 * state beyond these ints, so nothing has to be called first or in any order.
 */
package com.tortalix.mmcp;

/**
 * Declared final with only static members, so it works purely as a namespace of ints. Java allows
 * '$' in identifiers, so this is an ordinary top-level class referred to by the name R$string.
 * None of the fields is final, so Java does not treat them as compile-time constants: every use
 * reads the field at run time, and none can serve as a case label in a switch. Code that branches
 * on one of these IDs has to compare with if/else.
 */
public final class R$string {
    /**
     * The table starts at 0x7f120000, low half 0, and each later field adds one. The H5_ names
     * come first because sorting is by character code, and uppercase 'H' (0x48) precedes every
     * lowercase letter, even though 'a' comes before 'h' alphabetically. The Android build assigns
     * these numbers from the sorted names, so adding a name anywhere earlier in the order pushes
     * every later value up by one.
     */
    public static int H5_config_button1 = 0x7f120000;
    public static int H5_config_button2 = 0x7f120001;
    public static int H5_config_text1 = 0x7f120002;
    public static int H5_config_text2 = 0x7f120003;
    /**
     * The abc_ entries run from 0x7f120004 to 0x7f12001e, which is 4 to 30 in the low half.
     * Because a field's value equals its sorted position, a contiguous group's size is last minus
     * first plus one: 30 − 4 + 1 = 27 fields. That check quickly confirms a block has no gaps
     * after the table is regenerated.
     */
    public static int abc_action_bar_home_description = 0x7f120004;
    public static int abc_action_bar_up_description = 0x7f120005;
    public static int abc_action_menu_overflow_description = 0x7f120006;
    public static int abc_action_mode_done = 0x7f120007;
    public static int abc_activity_chooser_view_see_all = 0x7f120008;
    public static int abc_activitychooserview_choose_application = 0x7f120009;
    public static int abc_capital_off = 0x7f12000a;
    public static int abc_capital_on = 0x7f12000b;
    public static int abc_menu_alt_shortcut_label = 0x7f12000c;
    public static int abc_menu_ctrl_shortcut_label = 0x7f12000d;
    public static int abc_menu_delete_shortcut_label = 0x7f12000e;
    public static int abc_menu_enter_shortcut_label = 0x7f12000f;
    public static int abc_menu_function_shortcut_label = 0x7f120010;
    public static int abc_menu_meta_shortcut_label = 0x7f120011;
    public static int abc_menu_shift_shortcut_label = 0x7f120012;
    public static int abc_menu_space_shortcut_label = 0x7f120013;
    public static int abc_menu_sym_shortcut_label = 0x7f120014;
    public static int abc_prepend_shortcut_label = 0x7f120015;
    public static int abc_search_hint = 0x7f120016;
    public static int abc_searchview_description_clear = 0x7f120017;
    public static int abc_searchview_description_query = 0x7f120018;
    public static int abc_searchview_description_search = 0x7f120019;
    public static int abc_searchview_description_submit = 0x7f12001a;
    public static int abc_searchview_description_voice = 0x7f12001b;
    public static int abc_shareactionprovider_share_with = 0x7f12001c;
    public static int abc_shareactionprovider_share_with_application = 0x7f12001d;
    public static int abc_toolbar_collapse_description = 0x7f12001e;
    /**
     * This field lands at 0x7f12001f, right after the abc_ block, because "abc_" and "action" are
     * settled at the second character, 'b' before 'c'. The same character-by-character rule places
     * the two address_text names ahead of the agc_ names, at 0x20 and 0x21.
     */
    public static int action_settings = 0x7f12001f;
    public static int address_text1 = 0x7f120020;
    public static int address_text2 = 0x7f120021;
    /**
     * The agc_ names carry long hexadecimal suffixes and order by those suffix characters, where
     * the digits (0x30 to 0x39) precede the uppercase letters A to F. So 02CA… comes first and
     * FD0D… comes last. The block spans 0x7f120022 to 0x7f12005c, 34 to 92 in the low half, which
     * gives 92 − 34 + 1 = 59 fields.
     */
    public static int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f120022;
    public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f120023;
    public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f120024;
    public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f120025;
    public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f120026;
    public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f120027;
    public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f120028;
    public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f120029;
    public static int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f12002a;
    public static int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f12002b;
    public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f12002c;
    public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f12002d;
    public static int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f12002e;
    public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f12002f;
    public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f120030;
    public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f120031;
    public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f120032;
    public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f120033;
    public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f120034;
    public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f120035;
    public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f120036;
    public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f120037;
    public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f120038;
    public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f120039;
    public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f12003a;
    public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f12003b;
    public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f12003c;
    public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f12003d;
    public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f12003e;
    public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f12003f;
    public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f120040;
    public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f120041;
    public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f120042;
    public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f120043;
    public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f120044;
    public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f120045;
    public static int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f120046;
    public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f120047;
    public static int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f120048;
    public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f120049;
    public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f12004a;
    public static int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f12004b;
    public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f12004c;
    public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f12004d;
    public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f12004e;
    public static int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f12004f;
    public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f120050;
    public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f120051;
    public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f120052;
    public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f120053;
    public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f120054;
    public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f120055;
    public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f120056;
    public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f120057;
    public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f120058;
    public static int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f120059;
    public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f12005a;
    public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f12005b;
    public static int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f12005c;
    /**
     * Every agc_plugin_ name sorts after every agc_ name. At the fifth character, a digit or a
     * letter no higher than 'F' (0x46) meets 'p' (0x70). This block holds 57 fields, 0x5d to 0x95,
     * two fewer than the agc_ block. Most suffixes appear in both blocks but not all, so there is
     * no fixed offset between twins: the 02CA… pair sits at 0x22 and 0x5d, 59 apart, while the
     * BBDF… pair sits at 0x4f and 0x89, only 58 apart.
     */
    public static int agc_plugin_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E = 0x7f12005d;
    public static int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f12005e;
    public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 0x7f12005f;
    public static int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f120060;
    public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f120061;
    public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f120062;
    /**
     * This suffix has no agc_ twin, and 1F79…, which the agc_ block has, is absent here. The two
     * differences cancel out, so the blocks still line up at this point: 2CF9… sits at 0x29 and at
     * 0x64, 59 apart, as at the start.
     */
    public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 0x7f120063;
    public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f120064;
    public static int agc_plugin_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD = 0x7f120065;
    public static int agc_plugin_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35 = 0x7f120066;
    public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f120067;
    public static int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f120068;
    public static int agc_plugin_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18 = 0x7f120069;
    public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f12006a;
    public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f12006b;
    public static int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f12006c;
    public static int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f12006d;
    public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f12006e;
    public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f12006f;
    public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 0x7f120070;
    public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 0x7f120071;
    public static int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f120072;
    public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f120073;
    public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f120074;
    public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f120075;
    public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f120076;
    public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f120077;
    public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f120078;
    public static int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f120079;
    public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 0x7f12007a;
    public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 0x7f12007b;
    public static int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f12007c;
    public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f12007d;
    public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f12007e;
    public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f12007f;
    public static int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f120080;
    public static int agc_plugin_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3 = 0x7f120081;
    public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f120082;
    public static int agc_plugin_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C = 0x7f120083;
    public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 0x7f120084;
    public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f120085;
    public static int agc_plugin_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865 = 0x7f120086;
    public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f120087;
    public static int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f120088;
    public static int agc_plugin_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D = 0x7f120089;
    public static int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f12008a;
    public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f12008b;
    public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 0x7f12008c;
    public static int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f12008d;
    public static int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f12008e;
    public static int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f12008f;
    /**
     * This is another suffix with no agc_ twin. Entries that exist in only one block shift the gap
     * between pairs: E0F2… sits at 0x57 and 0x91, 58 apart. Code that needs the plugin ID for an
     * agc_ name therefore has to name the plugin field directly rather than add an offset.
     */
    public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 0x7f120090;
    public static int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f120091;
    public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f120092;
    public static int agc_plugin_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D = 0x7f120093;
    public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 0x7f120094;
    public static int agc_plugin_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5 = 0x7f120095;
    /**
     * These nine names follow the agc_plugin_ block because they differ from "agc" at the third
     * character, 'c' against 'o'. They occupy 0x96 to 0x9e and continue straight on from 0x95,
     * which shows that a change of prefix never leaves a hole in the numbering.
     */
    public static int agora_document = 0x7f120096;
    public static int agora_end_channel = 0x7f120097;
    public static int agora_leave = 0x7f120098;
    public static int agora_leave_channel = 0x7f120099;
    public static int agora_meeting = 0x7f12009a;
    public static int agora_more = 0x7f12009b;
    public static int agora_no_meeting = 0x7f12009c;
    public static int agora_select_people = 0x7f12009d;
    public static int agora_tip1 = 0x7f12009e;
    /**
     * This field takes 0x9f, position 159. Like every other value, it is fixed only by where its
     * name falls in the sorted list, so a name added before it renumbers it. IDs from this class
     * therefore belong in code, not in files, preferences or messages that outlive a rebuild.
     */
    public static int androidx_startup = 0x7f12009f;
    public static int app_detail_text1 = 0x7f1200a0;
    public static int app_detail_text2 = 0x7f1200a1;
    public static int app_detail_text3 = 0x7f1200a2;
    public static int app_detail_text4 = 0x7f1200a3;
    public static int app_detail_text5 = 0x7f1200a4;
    /**
     * Every "app_" name precedes appbar_scrolling_view_behavior because the underscore (0x5f)
     * sorts before lowercase 'b' (0x62). As a result app_end_tag is 0xa5, app_name 0xa6 and the
     * appbar entry 0xa7.
     */
    public static int app_end_tag = 0x7f1200a5;
    public static int app_name = 0x7f1200a6;
    public static int appbar_scrolling_view_behavior = 0x7f1200a7;
    /**
     * The auth_ group holds nine IDs, 0xa8 through 0xb0. The seven auth_notification_error_ssl_
     * names sort by their final words (cert_invalid, date_invalid, expired, id_mismatch, invalid,
     * not_yet_valid, untrusted), so a new one would be placed purely by spelling.
     */
    public static int auth_cancel = 0x7f1200a8;
    public static int auth_continue = 0x7f1200a9;
    public static int auth_notification_error_ssl_cert_invalid = 0x7f1200aa;
    public static int auth_notification_error_ssl_date_invalid = 0x7f1200ab;
    public static int auth_notification_error_ssl_expired = 0x7f1200ac;
    public static int auth_notification_error_ssl_id_mismatch = 0x7f1200ad;
    public static int auth_notification_error_ssl_invalid = 0x7f1200ae;
    public static int auth_notification_error_ssl_not_yet_valid = 0x7f1200af;
    public static int auth_notification_error_ssl_untrusted = 0x7f1200b0;
    public static int banner_adapter_null_error = 0x7f1200b1;
    public static int bottom_bar_config = 0x7f1200b2;
    /**
     * bottom_sheet_behavior (0xb3) and the bottomsheet_ names (0xb4 to 0xb8) are separate entries.
     * The underscore puts bottom_bar_config and bottom_sheet_behavior ahead of every bottomsheet_
     * name. Picking the wrong spelling still compiles and simply yields a different ID.
     */
    public static int bottom_sheet_behavior = 0x7f1200b3;
    public static int bottomsheet_action_collapse = 0x7f1200b4;
    public static int bottomsheet_action_expand = 0x7f1200b5;
    public static int bottomsheet_action_expand_halfway = 0x7f1200b6;
    public static int bottomsheet_drag_handle_clicked = 0x7f1200b7;
    public static int bottomsheet_drag_handle_content_description = 0x7f1200b8;
    /**
     * The four brvah_ fields, 0xb9 to 0xbc, sit in spelling order: complete, end, failed, loading.
     * Nothing in this class links that order to the order in which any list passes through such
     * states.
     */
    public static int brvah_load_complete = 0x7f1200b9;
    public static int brvah_load_end = 0x7f1200ba;
    public static int brvah_load_failed = 0x7f1200bb;
    public static int brvah_loading = 0x7f1200bc;
    /**
     * The seven call_notification_ IDs run from 0xbd to 0xc3. answer_action precedes
     * answer_video_action because, after "answer_", 'a' beats 'v'.
     */
    public static int call_notification_answer_action = 0x7f1200bd;
    public static int call_notification_answer_video_action = 0x7f1200be;
    public static int call_notification_decline_action = 0x7f1200bf;
    public static int call_notification_hang_up_action = 0x7f1200c0;
    public static int call_notification_incoming_text = 0x7f1200c1;
    public static int call_notification_ongoing_text = 0x7f1200c2;
    public static int call_notification_screening_text = 0x7f1200c3;
    public static int camera_permission_tip = 0x7f1200c4;
    /**
     * This is one of several distinct cancel-named IDs: dialog_cancel is 0xea, login_cancel_btn
     * 0x15d, image_cancel 0x14e and ps_cancel 0x21b. Each is its own int, so swapping one for
     * another changes which entry is looked up, even though both versions compile.
     */
    public static int cancel = 0x7f1200c5;
    public static int character_counter_content_description = 0x7f1200c6;
    public static int character_counter_overflowed_content_description = 0x7f1200c7;
    public static int character_counter_pattern = 0x7f1200c8;
    public static int clear = 0x7f1200c9;
    public static int clear_text_end_icon_content_description = 0x7f1200ca;
    public static int close = 0x7f1200cb;
    /**
     * The common_ group spans 0xcc to 0xdd, 18 fields. Within the long shared prefix, the names
     * sort by the following word: enable, install, notification, unknown, unsupported, update,
     * updating, wear. "update" precedes "updating" because 'e' comes before 'i'.
     * common_open_on_phone and the two common_signin_ names come after all of these.
     */
    public static int common_google_play_services_enable_button = 0x7f1200cc;
    public static int common_google_play_services_enable_text = 0x7f1200cd;
    public static int common_google_play_services_enable_title = 0x7f1200ce;
    public static int common_google_play_services_install_button = 0x7f1200cf;
    public static int common_google_play_services_install_text = 0x7f1200d0;
    public static int common_google_play_services_install_title = 0x7f1200d1;
    public static int common_google_play_services_notification_channel_name = 0x7f1200d2;
    public static int common_google_play_services_notification_ticker = 0x7f1200d3;
    public static int common_google_play_services_unknown_issue = 0x7f1200d4;
    public static int common_google_play_services_unsupported_text = 0x7f1200d5;
    public static int common_google_play_services_update_button = 0x7f1200d6;
    public static int common_google_play_services_update_text = 0x7f1200d7;
    public static int common_google_play_services_update_title = 0x7f1200d8;
    public static int common_google_play_services_updating_text = 0x7f1200d9;
    public static int common_google_play_services_wear_update_text = 0x7f1200da;
    public static int common_open_on_phone = 0x7f1200db;
    public static int common_signin_button_text = 0x7f1200dc;
    public static int common_signin_button_text_long = 0x7f1200dd;
    /**
     * confirm (0xde) and confirm_device_credential_password (0xdf) sit side by side because a name
     * that is a whole prefix of another sorts first. Other confirm-named fields have their own IDs
     * far away: ps_confirm is 0x220, scankit_confirm 0x283 and update_confirm 0x2c5.
     */
    public static int confirm = 0x7f1200de;
    public static int confirm_device_credential_password = 0x7f1200df;
    public static int copy = 0x7f1200e0;
    public static int crash_tip = 0x7f1200e1;
    public static int current_tag = 0x7f1200e2;
    public static int cv_app_name = 0x7f1200e3;
    public static int default_error_msg = 0x7f1200e4;
    /**
     * The five device_ names fill 0xe5 to 0xe9 in the order connect, disconnect, info, name,
     * number. device_connect and device_disconnect are two separate IDs, and
     * wintalk_device_connect is a third, unrelated one.
     */
    public static int device_connect = 0x7f1200e5;
    public static int device_disconnect = 0x7f1200e6;
    public static int device_info = 0x7f1200e7;
    public static int device_name = 0x7f1200e8;
    public static int device_number = 0x7f1200e9;
    public static int dialog_cancel = 0x7f1200ea;
    public static int dialog_go_setting = 0x7f1200eb;
    /**
     * disable_audio, disable_camera and disable_share sit at 0xec to 0xee, and their enable_
     * counterparts sit at 0xf8 to 0xfa. Each pair is 12 apart only because the dkplayer_ names and
     * empNo_hint sort between "di" and "en". Code that switches between the two should name both
     * fields rather than add 12.
     */
    public static int disable_audio = 0x7f1200ec;
    public static int disable_camera = 0x7f1200ed;
    public static int disable_share = 0x7f1200ee;
    /**
     * The eight dkplayer_ fields take 0xef to 0xf6. dkplayer_lock_tip precedes dkplayer_locked
     * because '_' (0x5f) is lower than 'e' (0x65).
     */
    public static int dkplayer_continue_play = 0x7f1200ef;
    public static int dkplayer_error_message = 0x7f1200f0;
    public static int dkplayer_lock_tip = 0x7f1200f1;
    public static int dkplayer_locked = 0x7f1200f2;
    public static int dkplayer_replay = 0x7f1200f3;
    public static int dkplayer_retry = 0x7f1200f4;
    public static int dkplayer_unlocked = 0x7f1200f5;
    public static int dkplayer_wifi_tip = 0x7f1200f6;
    /**
     * The uppercase N is part of the identifier. Java names are case-sensitive, so it must be
     * spelled exactly so, and phone_empNo_hint at 0x207 is a different field.
     */
    public static int empNo_hint = 0x7f1200f7;
    public static int enable_audio = 0x7f1200f8;
    public static int enable_camera = 0x7f1200f9;
    public static int enable_share = 0x7f1200fa;
    public static int error_a11y_label = 0x7f1200fb;
    public static int error_icon_content_description = 0x7f1200fc;
    /**
     * examine_t1 and examine_t3 have consecutive values, 0xfd and 0xfe, although no examine_t2
     * field exists. Digits in a name are just text, and a missing number in a series leaves no gap
     * in the IDs. A lookup of examine_t2 by name, for example through reflection, finds no field.
     */
    public static int examine_t1 = 0x7f1200fd;
    public static int examine_t3 = 0x7f1200fe;
    public static int exception_max_count_is_zero = 0x7f1200ff;
    public static int exception_no_max_length = 0x7f120100;
    public static int expand_button_title = 0x7f120101;
    public static int exposed_dropdown_menu_content_description = 0x7f120102;
    public static int fab_transformation_scrim_behavior = 0x7f120103;
    public static int fab_transformation_sheet_behavior = 0x7f120104;
    /**
     * The face_ names run from 0x105 to 0x11f, 27 IDs. The face_detection_ entries (0x106 to
     * 0x114) sit between face_align_tip and face_frame_tip because 'd' falls between 'a' and 'f'.
     * face_photo (0x117) precedes its longer face_photo_ siblings by the prefix rule.
     */
    public static int face_align_tip = 0x7f120105;
    public static int face_detection_align_face = 0x7f120106;
    public static int face_detection_camera_init_failed = 0x7f120107;
    public static int face_detection_camera_start_failed = 0x7f120108;
    public static int face_detection_capture = 0x7f120109;
    public static int face_detection_capture_failed = 0x7f12010a;
    public static int face_detection_detecting = 0x7f12010b;
    public static int face_detection_ensure_face_count = 0x7f12010c;
    public static int face_detection_guide = 0x7f12010d;
    public static int face_detection_multiple_faces = 0x7f12010e;
    public static int face_detection_no_face = 0x7f12010f;
    public static int face_detection_process_failed = 0x7f120110;
    public static int face_detection_success = 0x7f120111;
    public static int face_detection_title = 0x7f120112;
    public static int face_detection_title_bind = 0x7f120113;
    public static int face_detection_title_login = 0x7f120114;
    public static int face_frame_tip = 0x7f120115;
    public static int face_light_tip = 0x7f120116;
    public static int face_photo = 0x7f120117;
    public static int face_photo_desc = 0x7f120118;
    public static int face_photo_error = 0x7f120119;
    public static int face_photo_hint = 0x7f12011a;
    public static int face_photo_load_failed = 0x7f12011b;
    public static int face_photo_loading = 0x7f12011c;
    public static int face_register_title = 0x7f12011d;
    public static int face_setup_success = 0x7f12011e;
    public static int face_switch_login = 0x7f12011f;
    /**
     * The fast_ and fingerprint_ names form adjacent blocks: seven fast_ fields at 0x120 to 0x126,
     * then seven fingerprint_ fields at 0x127 to 0x12d. fingerprint_not_recognized follows every
     * fingerprint_error_ name because 'n' comes after 'e'.
     */
    public static int fast_default_exit_ok = 0x7f120120;
    public static int fast_default_exit_title = 0x7f120121;
    public static int fast_default_init_sdk_error = 0x7f120122;
    public static int fast_default_play_error_message = 0x7f120123;
    public static int fast_default_room_error_message = 0x7f120124;
    public static int fast_loading_text = 0x7f120125;
    public static int fast_retry = 0x7f120126;
    public static int fingerprint_dialog_touch_sensor = 0x7f120127;
    public static int fingerprint_error_hw_not_available = 0x7f120128;
    public static int fingerprint_error_hw_not_present = 0x7f120129;
    public static int fingerprint_error_lockout = 0x7f12012a;
    public static int fingerprint_error_no_fingerprints = 0x7f12012b;
    public static int fingerprint_error_user_canceled = 0x7f12012c;
    public static int fingerprint_not_recognized = 0x7f12012d;
    public static int firm_check_update = 0x7f12012e;
    public static int firm_current_version = 0x7f12012f;
    public static int firm_upgrade = 0x7f120130;
    /**
     * The forget_text series starts at 2 and runs to 8, at 0x131 to 0x137. With single-digit
     * suffixes, text order matches numeric order here, so forget_textN equals 0x7f120131 + (N −
     * 2). For example, forget_text5 is 0x134. forget_title follows at 0x138.
     */
    public static int forget_text2 = 0x7f120131;
    public static int forget_text3 = 0x7f120132;
    public static int forget_text4 = 0x7f120133;
    public static int forget_text5 = 0x7f120134;
    public static int forget_text6 = 0x7f120135;
    public static int forget_text7 = 0x7f120136;
    public static int forget_text8 = 0x7f120137;
    public static int forget_title = 0x7f120138;
    /**
     * The weekday names are scattered by spelling, not grouped by week: fri 0x139, mon 0x1b9, sat
     * 0x27b, sun 0x2bd, thu 0x2c1, tue 0x2c3, wed 0x2d3. One day's ID cannot be reached from
     * another's by adding, so a day index has to map to these fields explicitly.
     */
    public static int fri = 0x7f120139;
    public static int generic_error_no_device_credential = 0x7f12013a;
    public static int generic_error_no_keyguard = 0x7f12013b;
    public static int generic_error_user_canceled = 0x7f12013c;
    public static int gesture_draw_hint = 0x7f12013d;
    public static int gesture_login_title = 0x7f12013e;
    public static int hide_bottom_view_on_scroll_behavior = 0x7f12013f;
    public static int hms_apk_not_installed_hints = 0x7f120140;
    public static int hms_bindfaildlg_message = 0x7f120141;
    public static int hms_bindfaildlg_title = 0x7f120142;
    public static int hms_confirm = 0x7f120143;
    public static int hms_is_spoof = 0x7f120144;
    public static int hms_push_channel = 0x7f120145;
    public static int hms_spoof_hints = 0x7f120146;
    /**
     * home_text1 to home_text6 occupy 0x147 to 0x14c. Their single-digit suffixes keep numeric and
     * text order the same.
     */
    public static int home_text1 = 0x7f120147;
    public static int home_text2 = 0x7f120148;
    public static int home_text3 = 0x7f120149;
    public static int home_text4 = 0x7f12014a;
    public static int home_text5 = 0x7f12014b;
    public static int home_text6 = 0x7f12014c;
    public static int icon_content_description = 0x7f12014d;
    public static int image_cancel = 0x7f12014e;
    public static int image_done = 0x7f12014f;
    public static int indicator_color_error = 0x7f120150;
    public static int invitation_hint = 0x7f120151;
    /**
     * ip (0x152) precedes ip_hint (0x153) because a name that is a whole prefix of another sorts
     * first. The same rule puts url (0x2c8) ahead of url_config_reset (0x2c9). port, at 0x20b,
     * sits far away because its position comes only from its spelling.
     */
    public static int ip = 0x7f120152;
    public static int ip_hint = 0x7f120153;
    public static int item_view_role_description = 0x7f120154;
    public static int jg_channel_name_p_default = 0x7f120155;
    public static int jg_channel_name_p_high = 0x7f120156;
    public static int jg_channel_name_p_low = 0x7f120157;
    public static int jg_channel_name_p_min = 0x7f120158;
    public static int loading = 0x7f120159;
    /**
     * The log_ names (0x15a to 0x15c) come before every login_ name because '_' (0x5f) is lower
     * than 'i' (0x69). The plain loading field just above (0x159) is distinct from every other
     * loading-named field, such as brvah_loading.
     */
    public static int log_ed_hint = 0x7f12015a;
    public static int log_switch = 0x7f12015b;
    public static int log_title = 0x7f12015c;
    public static int login_cancel_btn = 0x7f12015d;
    public static int login_confirm_title = 0x7f12015e;
    public static int login_confirm_win = 0x7f12015f;
    public static int login_error = 0x7f120160;
    public static int login_password = 0x7f120161;
    /**
     * login_text_1 is 0x162 and login_text_2 is 0x16b, nine positions later, because the suffixes
     * compare as text: 1, 10 and 13 through 19 come before 2. Among 1 to 32 there is no
     * login_text_4, 9, 11 or 12. An ID in this series cannot be computed from its number.
     */
    public static int login_text_1 = 0x7f120162;
    public static int login_text_10 = 0x7f120163;
    public static int login_text_13 = 0x7f120164;
    public static int login_text_14 = 0x7f120165;
    public static int login_text_15 = 0x7f120166;
    public static int login_text_16 = 0x7f120167;
    public static int login_text_17 = 0x7f120168;
    public static int login_text_18 = 0x7f120169;
    public static int login_text_19 = 0x7f12016a;
    public static int login_text_2 = 0x7f12016b;
    public static int login_text_20 = 0x7f12016c;
    /**
     * login_text_201 and login_text_202 fall between login_text_20 and login_text_21. "20" is a
     * prefix of "201", and '0' sorts before '1', so the three-digit names take 0x16d and 0x16e.
     * login_text_3 likewise lands at 0x178, between _29 and _30.
     */
    public static int login_text_201 = 0x7f12016d;
    public static int login_text_202 = 0x7f12016e;
    public static int login_text_21 = 0x7f12016f;
    public static int login_text_22 = 0x7f120170;
    public static int login_text_23 = 0x7f120171;
    public static int login_text_24 = 0x7f120172;
    public static int login_text_25 = 0x7f120173;
    public static int login_text_26 = 0x7f120174;
    public static int login_text_27 = 0x7f120175;
    public static int login_text_28 = 0x7f120176;
    public static int login_text_29 = 0x7f120177;
    public static int login_text_3 = 0x7f120178;
    public static int login_text_30 = 0x7f120179;
    public static int login_text_31 = 0x7f12017a;
    public static int login_text_32 = 0x7f12017b;
    public static int login_text_5 = 0x7f12017c;
    public static int login_text_6 = 0x7f12017d;
    public static int login_text_7 = 0x7f12017e;
    public static int login_text_8 = 0x7f12017f;
    /**
     * login_verify_code (0x180) is not one of the verify_code_ fields near the end of the table
     * (0x2cc to 0x2ce). Each is a separate entry.
     */
    public static int login_verify_code = 0x7f120180;
    /**
     * The m3_ names, 0x181 to 0x190, come before manage because the digit '3' (0x33) sorts below
     * every lowercase letter. The text each of these resolves to is not held in this class, only
     * its ID.
     */
    public static int m3_exceed_max_badge_text_suffix = 0x7f120181;
    public static int m3_ref_typeface_brand_medium = 0x7f120182;
    public static int m3_ref_typeface_brand_regular = 0x7f120183;
    public static int m3_ref_typeface_plain_medium = 0x7f120184;
    public static int m3_ref_typeface_plain_regular = 0x7f120185;
    public static int m3_sys_motion_easing_emphasized = 0x7f120186;
    public static int m3_sys_motion_easing_emphasized_accelerate = 0x7f120187;
    public static int m3_sys_motion_easing_emphasized_decelerate = 0x7f120188;
    public static int m3_sys_motion_easing_emphasized_path_data = 0x7f120189;
    public static int m3_sys_motion_easing_legacy = 0x7f12018a;
    public static int m3_sys_motion_easing_legacy_accelerate = 0x7f12018b;
    public static int m3_sys_motion_easing_legacy_decelerate = 0x7f12018c;
    public static int m3_sys_motion_easing_linear = 0x7f12018d;
    public static int m3_sys_motion_easing_standard = 0x7f12018e;
    public static int m3_sys_motion_easing_standard_accelerate = 0x7f12018f;
    public static int m3_sys_motion_easing_standard_decelerate = 0x7f120190;
    public static int manage = 0x7f120191;
    public static int manager_people = 0x7f120192;
    /**
     * The material_ group holds 22 fields, 0x193 to 0x1a8. Spelling order puts
     * material_slider_range_end (0x19f) before material_slider_range_start (0x1a0), the reverse of
     * their natural pairing.
     */
    public static int material_clock_display_divider = 0x7f120193;
    public static int material_clock_toggle_content_description = 0x7f120194;
    public static int material_hour_24h_suffix = 0x7f120195;
    public static int material_hour_selection = 0x7f120196;
    public static int material_hour_suffix = 0x7f120197;
    public static int material_minute_selection = 0x7f120198;
    public static int material_minute_suffix = 0x7f120199;
    public static int material_motion_easing_accelerated = 0x7f12019a;
    public static int material_motion_easing_decelerated = 0x7f12019b;
    public static int material_motion_easing_emphasized = 0x7f12019c;
    public static int material_motion_easing_linear = 0x7f12019d;
    public static int material_motion_easing_standard = 0x7f12019e;
    public static int material_slider_range_end = 0x7f12019f;
    public static int material_slider_range_start = 0x7f1201a0;
    public static int material_slider_value = 0x7f1201a1;
    public static int material_timepicker_am = 0x7f1201a2;
    public static int material_timepicker_clock_mode_description = 0x7f1201a3;
    public static int material_timepicker_hour = 0x7f1201a4;
    public static int material_timepicker_minute = 0x7f1201a5;
    public static int material_timepicker_pm = 0x7f1201a6;
    public static int material_timepicker_select_time = 0x7f1201a7;
    public static int material_timepicker_text_input_mode_description = 0x7f1201a8;
    /**
     * memorandum_hint1 and memorandum_title come before memorandum_tv1 because 'h' and 'i' precede
     * 'v'. tv1 to tv8 then follow at 0x1ab to 0x1b2, where single digits keep numeric order.
     */
    public static int memorandum_hint1 = 0x7f1201a9;
    public static int memorandum_title = 0x7f1201aa;
    public static int memorandum_tv1 = 0x7f1201ab;
    public static int memorandum_tv2 = 0x7f1201ac;
    public static int memorandum_tv3 = 0x7f1201ad;
    public static int memorandum_tv4 = 0x7f1201ae;
    public static int memorandum_tv5 = 0x7f1201af;
    public static int memorandum_tv6 = 0x7f1201b0;
    public static int memorandum_tv7 = 0x7f1201b1;
    public static int memorandum_tv8 = 0x7f1201b2;
    /**
     * The modify_ names occupy 0x1b3 to 0x1b8. modify_phone_title1 follows modify_phone_title
     * because the shorter name is its prefix.
     */
    public static int modify_face = 0x7f1201b3;
    public static int modify_phone_text1 = 0x7f1201b4;
    public static int modify_phone_text2 = 0x7f1201b5;
    public static int modify_phone_title = 0x7f1201b6;
    public static int modify_phone_title1 = 0x7f1201b7;
    public static int modify_title = 0x7f1201b8;
    public static int mon = 0x7f1201b9;
    /**
     * The mtrl_ group is the second largest prefix block, 62 fields from 0x1ba to 0x1f7. Inside
     * it, checkbox, chip, exceed, picker, switch and timepicker sub-groups follow one another by
     * spelling.
     */
    public static int mtrl_badge_numberless_content_description = 0x7f1201ba;
    public static int mtrl_checkbox_button_icon_path_checked = 0x7f1201bb;
    public static int mtrl_checkbox_button_icon_path_group_name = 0x7f1201bc;
    public static int mtrl_checkbox_button_icon_path_indeterminate = 0x7f1201bd;
    public static int mtrl_checkbox_button_icon_path_name = 0x7f1201be;
    public static int mtrl_checkbox_button_path_checked = 0x7f1201bf;
    public static int mtrl_checkbox_button_path_group_name = 0x7f1201c0;
    public static int mtrl_checkbox_button_path_name = 0x7f1201c1;
    public static int mtrl_checkbox_button_path_unchecked = 0x7f1201c2;
    public static int mtrl_checkbox_state_description_checked = 0x7f1201c3;
    public static int mtrl_checkbox_state_description_indeterminate = 0x7f1201c4;
    public static int mtrl_checkbox_state_description_unchecked = 0x7f1201c5;
    public static int mtrl_chip_close_icon_content_description = 0x7f1201c6;
    public static int mtrl_exceed_max_badge_number_content_description = 0x7f1201c7;
    public static int mtrl_exceed_max_badge_number_suffix = 0x7f1201c8;
    /**
     * In the picker names, a11y_next_month precedes a11y_prev_month. The range_header names sort
     * only_end, only_start, selected, title, unselected. Each is its own ID with no arithmetic
     * link to its neighbours.
     */
    public static int mtrl_picker_a11y_next_month = 0x7f1201c9;
    public static int mtrl_picker_a11y_prev_month = 0x7f1201ca;
    public static int mtrl_picker_announce_current_range_selection = 0x7f1201cb;
    public static int mtrl_picker_announce_current_selection = 0x7f1201cc;
    public static int mtrl_picker_announce_current_selection_none = 0x7f1201cd;
    public static int mtrl_picker_cancel = 0x7f1201ce;
    public static int mtrl_picker_confirm = 0x7f1201cf;
    public static int mtrl_picker_date_header_selected = 0x7f1201d0;
    public static int mtrl_picker_date_header_title = 0x7f1201d1;
    public static int mtrl_picker_date_header_unselected = 0x7f1201d2;
    public static int mtrl_picker_day_of_week_column_header = 0x7f1201d3;
    public static int mtrl_picker_end_date_description = 0x7f1201d4;
    public static int mtrl_picker_invalid_format = 0x7f1201d5;
    public static int mtrl_picker_invalid_format_example = 0x7f1201d6;
    public static int mtrl_picker_invalid_format_use = 0x7f1201d7;
    public static int mtrl_picker_invalid_range = 0x7f1201d8;
    public static int mtrl_picker_navigate_to_current_year_description = 0x7f1201d9;
    public static int mtrl_picker_navigate_to_year_description = 0x7f1201da;
    public static int mtrl_picker_out_of_range = 0x7f1201db;
    public static int mtrl_picker_range_header_only_end_selected = 0x7f1201dc;
    public static int mtrl_picker_range_header_only_start_selected = 0x7f1201dd;
    public static int mtrl_picker_range_header_selected = 0x7f1201de;
    public static int mtrl_picker_range_header_title = 0x7f1201df;
    public static int mtrl_picker_range_header_unselected = 0x7f1201e0;
    public static int mtrl_picker_save = 0x7f1201e1;
    public static int mtrl_picker_start_date_description = 0x7f1201e2;
    public static int mtrl_picker_text_input_date_hint = 0x7f1201e3;
    public static int mtrl_picker_text_input_date_range_end_hint = 0x7f1201e4;
    public static int mtrl_picker_text_input_date_range_start_hint = 0x7f1201e5;
    public static int mtrl_picker_text_input_day_abbr = 0x7f1201e6;
    public static int mtrl_picker_text_input_month_abbr = 0x7f1201e7;
    public static int mtrl_picker_text_input_year_abbr = 0x7f1201e8;
    public static int mtrl_picker_today_description = 0x7f1201e9;
    public static int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1201ea;
    public static int mtrl_picker_toggle_to_day_selection = 0x7f1201eb;
    public static int mtrl_picker_toggle_to_text_input_mode = 0x7f1201ec;
    public static int mtrl_picker_toggle_to_year_selection = 0x7f1201ed;
    public static int mtrl_switch_thumb_group_name = 0x7f1201ee;
    public static int mtrl_switch_thumb_path_checked = 0x7f1201ef;
    public static int mtrl_switch_thumb_path_morphing = 0x7f1201f0;
    public static int mtrl_switch_thumb_path_name = 0x7f1201f1;
    public static int mtrl_switch_thumb_path_pressed = 0x7f1201f2;
    public static int mtrl_switch_thumb_path_unchecked = 0x7f1201f3;
    public static int mtrl_switch_track_decoration_path = 0x7f1201f4;
    public static int mtrl_switch_track_path = 0x7f1201f5;
    public static int mtrl_timepicker_cancel = 0x7f1201f6;
    public static int mtrl_timepicker_confirm = 0x7f1201f7;
    public static int my_text1 = 0x7f1201f8;
    /**
     * net_error (0x1f9), network_check (0x1fa) and networkkit_httpdns_domain (0x1fb) sort this way
     * because '_' precedes 'w', and then '_' precedes 'k'.
     */
    public static int net_error = 0x7f1201f9;
    public static int network_check = 0x7f1201fa;
    public static int networkkit_httpdns_domain = 0x7f1201fb;
    public static int next_bt = 0x7f1201fc;
    public static int no_more_remind = 0x7f1201fd;
    public static int not_set = 0x7f1201fe;
    public static int origin_pwd_hint = 0x7f1201ff;
    /**
     * password_toggle_content_description (0x200) comes before the four path_password_ names
     * (0x201 to 0x204) because "pas" beats "pat", 's' before 't'.
     */
    public static int password_toggle_content_description = 0x7f120200;
    public static int path_password_eye = 0x7f120201;
    public static int path_password_eye_mask_strike_through = 0x7f120202;
    public static int path_password_eye_mask_visible = 0x7f120203;
    public static int path_password_strike_through = 0x7f120204;
    public static int permission_dialog_info = 0x7f120205;
    public static int permission_dialog_title = 0x7f120206;
    public static int phone_empNo_hint = 0x7f120207;
    public static int phone_hint = 0x7f120208;
    public static int picture_dialog_title = 0x7f120209;
    public static int picture_preview = 0x7f12020a;
    public static int port = 0x7f12020b;
    public static int preference_copied = 0x7f12020c;
    /**
     * privacy_1 to privacy_7 occupy 0x20d to 0x213, so privacy_N is 0x7f12020c + N. For example,
     * privacy_5 is 0x211. This holds only while the series keeps single-digit suffixes.
     */
    public static int privacy_1 = 0x7f12020d;
    public static int privacy_2 = 0x7f12020e;
    public static int privacy_3 = 0x7f12020f;
    public static int privacy_4 = 0x7f120210;
    public static int privacy_5 = 0x7f120211;
    public static int privacy_6 = 0x7f120212;
    public static int privacy_7 = 0x7f120213;
    /**
     * The ps_ group is the largest prefix block, 76 fields from 0x214 to 0x25f: 0x25f − 0x214 + 1
     * = 76. Its names interleave audio, image and video entries by spelling, not by media type.
     */
    public static int ps_all_audio = 0x7f120214;
    public static int ps_audio = 0x7f120215;
    public static int ps_audio_empty = 0x7f120216;
    public static int ps_audio_error = 0x7f120217;
    public static int ps_camera = 0x7f120218;
    public static int ps_camera_roll = 0x7f120219;
    public static int ps_camera_roll_num = 0x7f12021a;
    public static int ps_cancel = 0x7f12021b;
    public static int ps_choose_limit_seconds = 0x7f12021c;
    public static int ps_choose_max_seconds = 0x7f12021d;
    public static int ps_choose_min_seconds = 0x7f12021e;
    public static int ps_completed = 0x7f12021f;
    public static int ps_confirm = 0x7f120220;
    public static int ps_current_month = 0x7f120221;
    public static int ps_current_week = 0x7f120222;
    public static int ps_data_exception = 0x7f120223;
    public static int ps_data_null = 0x7f120224;
    public static int ps_default_original_image = 0x7f120225;
    public static int ps_done = 0x7f120226;
    public static int ps_done_front_num = 0x7f120227;
    public static int ps_editor = 0x7f120228;
    public static int ps_empty = 0x7f120229;
    public static int ps_empty_audio_title = 0x7f12022a;
    public static int ps_empty_title = 0x7f12022b;
    public static int ps_error = 0x7f12022c;
    public static int ps_gif_tag = 0x7f12022d;
    public static int ps_go_setting = 0x7f12022e;
    public static int ps_jurisdiction = 0x7f12022f;
    public static int ps_know = 0x7f120230;
    public static int ps_long_chart = 0x7f120231;
    public static int ps_message_audio_max_num = 0x7f120232;
    public static int ps_message_max_num = 0x7f120233;
    public static int ps_message_video_max_num = 0x7f120234;
    public static int ps_min_audio_num = 0x7f120235;
    public static int ps_min_img_num = 0x7f120236;
    public static int ps_min_video_num = 0x7f120237;
    public static int ps_not_crop_data = 0x7f120238;
    public static int ps_original_image = 0x7f120239;
    public static int ps_pause_audio = 0x7f12023a;
    public static int ps_photograph = 0x7f12023b;
    public static int ps_play_audio = 0x7f12023c;
    public static int ps_please = 0x7f12023d;
    public static int ps_please_select = 0x7f12023e;
    public static int ps_preview = 0x7f12023f;
    public static int ps_preview_image_num = 0x7f120240;
    public static int ps_preview_num = 0x7f120241;
    public static int ps_prompt = 0x7f120242;
    public static int ps_prompt_audio_content = 0x7f120243;
    public static int ps_prompt_image_content = 0x7f120244;
    public static int ps_prompt_video_content = 0x7f120245;
    public static int ps_quit_audio = 0x7f120246;
    public static int ps_record_video = 0x7f120247;
    public static int ps_rule = 0x7f120248;
    public static int ps_save_audio_error = 0x7f120249;
    public static int ps_save_image_error = 0x7f12024a;
    public static int ps_save_success = 0x7f12024b;
    public static int ps_save_video_error = 0x7f12024c;
    public static int ps_select = 0x7f12024d;
    /**
     * The ps_select_ entries put audio before video and max before min. ps_select_audio_max_second
     * is 0x24e and ps_select_audio_min_second is 0x24f. ps_select_max_size, ps_select_min_size and
     * ps_select_no_support (0x250 to 0x252) sit between the audio and video pairs, and
     * ps_select_video_max_second is 0x253.
     */
    public static int ps_select_audio_max_second = 0x7f12024e;
    public static int ps_select_audio_min_second = 0x7f12024f;
    public static int ps_select_max_size = 0x7f120250;
    public static int ps_select_min_size = 0x7f120251;
    public static int ps_select_no_support = 0x7f120252;
    public static int ps_select_video_max_second = 0x7f120253;
    public static int ps_select_video_min_second = 0x7f120254;
    public static int ps_send = 0x7f120255;
    public static int ps_send_num = 0x7f120256;
    public static int ps_stop_audio = 0x7f120257;
    public static int ps_take_picture = 0x7f120258;
    public static int ps_tape = 0x7f120259;
    public static int ps_use_camera = 0x7f12025a;
    public static int ps_use_sound = 0x7f12025b;
    public static int ps_video_error = 0x7f12025c;
    public static int ps_video_toast = 0x7f12025d;
    public static int ps_warning = 0x7f12025e;
    public static int ps_webp_tag = 0x7f12025f;
    public static int push_cat_body = 0x7f120260;
    public static int push_cat_head = 0x7f120261;
    public static int pwd_hint = 0x7f120262;
    public static int reconfirm_hint = 0x7f120263;
    public static int record_camera_permission_tip = 0x7f120264;
    public static int record_permission_tip = 0x7f120265;
    /**
     * register_title (0x266) opens this group ahead of register_tv1 because 'i' precedes 'v'.
     * register_tv10 (0x268) sits between tv1 and tv2. There is no register_tv3, so register_tv4 is
     * 0x26a, just one past tv2 at 0x269.
     */
    public static int register_title = 0x7f120266;
    public static int register_tv1 = 0x7f120267;
    public static int register_tv10 = 0x7f120268;
    public static int register_tv2 = 0x7f120269;
    public static int register_tv4 = 0x7f12026a;
    public static int register_tv5 = 0x7f12026b;
    public static int register_tv6 = 0x7f12026c;
    public static int register_tv7 = 0x7f12026d;
    public static int register_tv8 = 0x7f12026e;
    public static int register_tv9 = 0x7f12026f;
    public static int reload = 0x7f120270;
    public static int robot_tip = 0x7f120271;
    /**
     * The nine safe_check_ fields take 0x272 to 0x27a. safe_check_sure (0x279) and
     * safe_check_root_warning_sure (0x276) are separate entries despite the shared ending.
     */
    public static int safe_check_exit = 0x7f120272;
    public static int safe_check_fail_msg = 0x7f120273;
    public static int safe_check_net_proxy_warning_msg = 0x7f120274;
    public static int safe_check_root_warning_msg = 0x7f120275;
    public static int safe_check_root_warning_sure = 0x7f120276;
    public static int safe_check_sign_warning_msg = 0x7f120277;
    public static int safe_check_simu_warning_msg = 0x7f120278;
    public static int safe_check_sure = 0x7f120279;
    public static int safe_check_warning = 0x7f12027a;
    public static int sat = 0x7f12027b;
    /**
     * Three groups share "scan" and are ordered by the character after it: '_' (0x5f) for
     * scan_failed_dialog_ at 0x27c to 0x282, 'k' for scankit_ at 0x283 to 0x28e, and 'n' for
     * scanner_ at 0x28f to 0x290.
     */
    public static int scan_failed_dialog_msg = 0x7f12027c;
    public static int scan_failed_dialog_rescan = 0x7f12027d;
    public static int scan_failed_dialog_result_no_net = 0x7f12027e;
    public static int scan_failed_dialog_result_phone = 0x7f12027f;
    public static int scan_failed_dialog_result_wifi = 0x7f120280;
    public static int scan_failed_dialog_save_screen = 0x7f120281;
    public static int scan_failed_dialog_title = 0x7f120282;
    public static int scankit_confirm = 0x7f120283;
    public static int scankit_light = 0x7f120284;
    public static int scankit_light_off = 0x7f120285;
    public static int scankit_no_code_tip = 0x7f120286;
    public static int scankit_scan_tip = 0x7f120287;
    public static int scankit_talkback_back = 0x7f120288;
    public static int scankit_talkback_photo = 0x7f120289;
    public static int scankit_title = 0x7f12028a;
    public static int scankit_title_all = 0x7f12028b;
    public static int scankit_title_all_level_two = 0x7f12028c;
    public static int scankit_title_qr = 0x7f12028d;
    public static int scankit_title_qr_level_two = 0x7f12028e;
    public static int scanner_album = 0x7f12028f;
    public static int scanner_flashlight = 0x7f120290;
    public static int screenshot_dialog_msg = 0x7f120291;
    public static int screenshot_dialog_title = 0x7f120292;
    /**
     * search_menu_title, searchbar_scrolling_view_behavior and the searchview_ names fall in this
     * order because '_' < 'b' < 'v' at the character after "search".
     */
    public static int search_menu_title = 0x7f120293;
    public static int searchbar_scrolling_view_behavior = 0x7f120294;
    public static int searchview_clear_text_content_description = 0x7f120295;
    public static int searchview_navigation_content_description = 0x7f120296;
    public static int secret_deal = 0x7f120297;
    public static int select_employee = 0x7f120298;
    public static int select_hospital = 0x7f120299;
    public static int server_error = 0x7f12029a;
    public static int side_sheet_accessibility_pane_title = 0x7f12029b;
    public static int side_sheet_behavior = 0x7f12029c;
    public static int soft_agree_deal = 0x7f12029d;
    /**
     * spec_ip_0 to spec_ip_2 start at 0, so spec_ip_N is 0x7f12029e + N for these three. For
     * example, spec_ip_2 is 0x2a0.
     */
    public static int spec_ip_0 = 0x7f12029e;
    public static int spec_ip_1 = 0x7f12029f;
    public static int spec_ip_2 = 0x7f1202a0;
    /**
     * speech_listening precedes speech_listening2 by the prefix rule. speech_no, the
     * speech_sample_ pair, speech_slide_cancel and speech_yes then follow by spelling, ending at
     * 0x2a7.
     */
    public static int speech_listening = 0x7f1202a1;
    public static int speech_listening2 = 0x7f1202a2;
    public static int speech_no = 0x7f1202a3;
    public static int speech_sample_bed = 0x7f1202a4;
    public static int speech_sample_name = 0x7f1202a5;
    public static int speech_slide_cancel = 0x7f1202a6;
    public static int speech_yes = 0x7f1202a7;
    public static int splash_btn = 0x7f1202a8;
    /**
     * The srl_ group has 17 fields, 0x2a9 to 0x2b9: two single entries, then seven footer names,
     * then eight header names. Footer and header share failed, finish, loading, pulling,
     * refreshing and release, each pair at different values. srl_footer_nothing has no header
     * twin, and secondary and update exist only for the header.
     */
    public static int srl_component_falsify = 0x7f1202a9;
    public static int srl_content_empty = 0x7f1202aa;
    public static int srl_footer_failed = 0x7f1202ab;
    public static int srl_footer_finish = 0x7f1202ac;
    public static int srl_footer_loading = 0x7f1202ad;
    public static int srl_footer_nothing = 0x7f1202ae;
    public static int srl_footer_pulling = 0x7f1202af;
    public static int srl_footer_refreshing = 0x7f1202b0;
    public static int srl_footer_release = 0x7f1202b1;
    public static int srl_header_failed = 0x7f1202b2;
    public static int srl_header_finish = 0x7f1202b3;
    public static int srl_header_loading = 0x7f1202b4;
    public static int srl_header_pulling = 0x7f1202b5;
    public static int srl_header_refreshing = 0x7f1202b6;
    public static int srl_header_release = 0x7f1202b7;
    public static int srl_header_secondary = 0x7f1202b8;
    public static int srl_header_update = 0x7f1202b9;
    public static int status_bar_notification_info_overflow = 0x7f1202ba;
    public static int submit = 0x7f1202bb;
    public static int summary_collapsed_preference_list = 0x7f1202bc;
    public static int sun = 0x7f1202bd;
    public static int switch_channel = 0x7f1202be;
    public static int switch_environment = 0x7f1202bf;
    public static int system_default_channel = 0x7f1202c0;
    public static int thu = 0x7f1202c1;
    public static int today = 0x7f1202c2;
    public static int tue = 0x7f1202c3;
    public static int umeng_p_btn_detail = 0x7f1202c4;
    public static int update_confirm = 0x7f1202c5;
    public static int update_detail = 0x7f1202c6;
    public static int update_title = 0x7f1202c7;
    public static int url = 0x7f1202c8;
    public static int url_config_reset = 0x7f1202c9;
    /**
     * v7_preference_off (0x2ca) precedes v7_preference_on (0x2cb) because "of" beats "on", 'f'
     * before 'n'.
     */
    public static int v7_preference_off = 0x7f1202ca;
    public static int v7_preference_on = 0x7f1202cb;
    public static int verify_code_bt_hint = 0x7f1202cc;
    public static int verify_code_hint = 0x7f1202cd;
    public static int verify_code_tv1 = 0x7f1202ce;
    public static int video_meeting = 0x7f1202cf;
    public static int vitals_not_connected = 0x7f1202d0;
    public static int vitals_sample_user = 0x7f1202d1;
    public static int vitals_start_collect = 0x7f1202d2;
    public static int wed = 0x7f1202d3;
    public static int white_sdk_name = 0x7f1202d4;
    /**
     * The wintalk_ group holds ten fields, 0x2d5 to 0x2de. wintalk_device_connect and
     * wintalk_device_connect_upper are distinct, wintalk_connect_device differs from both by word
     * order, and device_connect at 0xe5 is another separate ID.
     */
    public static int wintalk_available_devices = 0x7f1202d5;
    public static int wintalk_ble = 0x7f1202d6;
    public static int wintalk_connect_device = 0x7f1202d7;
    public static int wintalk_device_connect = 0x7f1202d8;
    public static int wintalk_device_connect_upper = 0x7f1202d9;
    public static int wintalk_loading = 0x7f1202da;
    public static int wintalk_rescan = 0x7f1202db;
    public static int wintalk_start_connect = 0x7f1202dc;
    public static int wintalk_subtitle = 0x7f1202dd;
    public static int wintalk_welcome = 0x7f1202de;
    /**
     * These two names close the table at 0x2df and 0x2e0. The last low half, 736, plus one gives
     * the field count, 737. A name sorting after the last one would take 0x2e1 without moving any
     * existing value, while a name inserted anywhere earlier shifts each following field by one.
     */
    public static int work_platform_text1 = 0x7f1202df;
    public static int work_platform_text2 = 0x7f1202e0;

    /**
     * The private constructor blocks instantiation from outside the class; an instance would carry
     * no state. Together with final, this leaves the static fields as the class's only use.
     */
    private R$string() {
    }
}
