/*
 * Holds a fixed set of strings and four string lists, each produced by StringDecoder.decode when
 * the class is first initialized, so the decoding runs once and every later read gets the stored
 * result. The strings are static fields read directly, while the lists are static too but are also
 * exposed through instance getters reached via the single instance field. Java initializes these
 * static fields in the order written, so every string is ready before the instance and the lists
 * are created. If any decode call throws during that initialization, the class fails to initialize
 * and every later use of it fails as well.
 */
package unnamed;

import java.util.ArrayList;

public final class AppConstants {
    /**
     * Each constant is computed once, when the class is initialized, from its two arguments; being
     * final, it is never reassigned afterwards.
     */
    public static final String STRING_1 = StringDecoder.decode("", "");
    public static final String STRING_2 = StringDecoder.decode("", "");
    public static final String STRING_3 = StringDecoder.decode("", "");
    public static final String STRING_4 = StringDecoder.decode("", "");
    public static final String STRING_5 = StringDecoder.decode("", "");
    public static final String STRING_6 = StringDecoder.decode("", "");
    public static final String STRING_7 = StringDecoder.decode("", "");
    public static final String STRING_8 = StringDecoder.decode("", "");
    public static final String STRING_9 = StringDecoder.decode("", "");
    public static final String STRING_10 = StringDecoder.decode("", "");
    public static final String STRING_11 = StringDecoder.decode("", "");
    public static final String STRING_12 = StringDecoder.decode("", "");
    public static final String STRING_13 = StringDecoder.decode("", "");
    public static final String STRING_14 = StringDecoder.decode("", "");
    public static final String STRING_15 = StringDecoder.decode("", "");
    public static final String STRING_16 = StringDecoder.decode("", "");
    public static final String STRING_17 = StringDecoder.decode("", "");
    public static final String STRING_18 = StringDecoder.decode("", "");
    public static final String STRING_19 = StringDecoder.decode("", "");
    public static final String STRING_20 = StringDecoder.decode("", "");
    public static final String STRING_21 = StringDecoder.decode("", "");
    public static final String STRING_22 = StringDecoder.decode("", "");
    public static final String STRING_23 = StringDecoder.decode("", "");
    public static final String STRING_24 = StringDecoder.decode("", "");
    public static final String STRING_25 = StringDecoder.decode("", "");
    public static final String STRING_26 = StringDecoder.decode("", "");
    public static final String STRING_27 = StringDecoder.decode("", "");
    public static final String STRING_28 = StringDecoder.decode("", "");
    public static final String STRING_29 = StringDecoder.decode("", "");
    public static final String STRING_30 = StringDecoder.decode("", "");
    public static final String STRING_31 = StringDecoder.decode("", "");
    public static final String STRING_32 = StringDecoder.decode("", "");
    public static final String STRING_33 = StringDecoder.decode("", "");
    public static final String STRING_34 = StringDecoder.decode("", "");
    public static final String STRING_35 = StringDecoder.decode("", "");
    public static final String STRING_36 = StringDecoder.decode("", "");
    public static final String STRING_37 = StringDecoder.decode("", "");
    public static final String STRING_38 = StringDecoder.decode("", "");
    public static final String STRING_39 = StringDecoder.decode("", "");
    public static final String STRING_40 = StringDecoder.decode("",
            "");
    public static final String STRING_41 = StringDecoder.decode("",
            "");
    public static final String STRING_42 = StringDecoder.decode("", "");
    public static final String STRING_43 = StringDecoder.decode("", "");
    public static final String STRING_44 = StringDecoder.decode("", "");
    public static final String STRING_45 = StringDecoder.decode("",
            "");
    public static final String STRING_46 = StringDecoder.decode("",
            "");
    public static final String STRING_47 = StringDecoder.decode("", "");
    public static final String STRING_48 = StringDecoder.decode("", "");
    public static final String STRING_49 = StringDecoder.decode("", "");
    public static final String STRING_50 = StringDecoder.decode("",
            "");
    public static final String STRING_51 = StringDecoder.decode("", "");
    public static final String STRING_52 = StringDecoder.decode("", "");
    public static final String STRING_53 = StringDecoder.decode("", "");
    public static final String STRING_54 = StringDecoder.decode("", "");
    public static final String STRING_55 = StringDecoder.decode("", "");
    public static final String STRING_56 = StringDecoder.decode("", "");
    public static final String STRING_57 = StringDecoder.decode("", "");
    public static final String STRING_58 = StringDecoder.decode("", "");
    public static final String STRING_59 = StringDecoder.decode("", "");
    public static final String STRING_60 = StringDecoder.decode("", "");
    public static final String STRING_61 = StringDecoder.decode("", "");
    public static final String STRING_62 = StringDecoder.decode("", "");
    public static final String STRING_63 = StringDecoder.decode("", "");
    public static final String STRING_64 = StringDecoder.decode("", "");
    public static final String STRING_65 = StringDecoder.decode("", "");
    public static final String STRING_66 = StringDecoder.decode("", "");
    public static final String STRING_67 = StringDecoder.decode("", "");
    public static final String STRING_68 = StringDecoder.decode("", "");
    public static final String STRING_69 = StringDecoder.decode("", "");
    public static final String STRING_70 = StringDecoder.decode("", "");
    public static final String STRING_71 = StringDecoder.decode("", "");
    public static final String STRING_72 = StringDecoder.decode("", "");
    public static final String STRING_73 = StringDecoder.decode("", "");
    public static final String STRING_74 = StringDecoder.decode("", "");
    public static final String STRING_75 = StringDecoder.decode("", "");
    public static final String STRING_76 = StringDecoder.decode("", "");
    public static final String STRING_77 = StringDecoder.decode("", "");
    public static final String STRING_78 = StringDecoder.decode("", "");
    public static final String STRING_79 = StringDecoder.decode("", "");
    public static final String STRING_80 = StringDecoder.decode("", "");
    public static final String STRING_81 = StringDecoder.decode("", "");
    public static final String STRING_82 = StringDecoder.decode("", "");
    public static final String STRING_83 = StringDecoder.decode("", "");
    public static final String STRING_84 = StringDecoder.decode("", "");
    public static final String STRING_85 = StringDecoder.decode("", "");
    public static final String STRING_86 = StringDecoder.decode("", "");
    public static final String STRING_87 = StringDecoder.decode("", "");
    public static final String STRING_88 = StringDecoder.decode("", "");
    public static final String STRING_89 = StringDecoder.decode("", "");
    public static final String STRING_90 = StringDecoder.decode("", "");
    public static final String STRING_91 = StringDecoder.decode("", "");
    public static final String STRING_92 = StringDecoder.decode("", "");
    public static final String STRING_93 = StringDecoder.decode("", "");
    public static final String STRING_94 = StringDecoder.decode("", "");
    public static final String STRING_95 = StringDecoder.decode("", "");
    public static final String STRING_96 = StringDecoder.decode("", "");
    public static final String STRING_97 = StringDecoder.decode("", "");
    public static final String STRING_98 = StringDecoder.decode("", "");
    public static final String STRING_99 = StringDecoder.decode("", "");
    public static final String STRING_100 = StringDecoder.decode("", "");
    public static final String STRING_101 = StringDecoder.decode("", "");
    /**
     * Shared instance through which callers reach the list getters; it carries no state of its
     * own, as the class declares no instance fields.
     */
    public static final AppConstants instance = new AppConstants();
    /**
     * Raw ArrayList type: the elements are Strings, yet get returns Object, so callers must cast,
     * as AssetImageAdapter does. FIRST_LIST holds two decoded entries and the other three lists
     * hold four each.
     */
    public static final ArrayList FIRST_LIST = CollectionUtil.arrayListOf(new String[]{StringDecoder.decode("", ""),
            StringDecoder.decode("", "")});
    public static final ArrayList SECOND_LIST = CollectionUtil.arrayListOf(new String[]{StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")});
    public static final ArrayList THIRD_LIST = CollectionUtil.arrayListOf(new String[]{StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")});
    public static final ArrayList FOURTH_LIST = CollectionUtil.arrayListOf(new String[]{StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")});

    /**
     * Returns the shared static list itself, not a copy, so a caller that changes it changes what
     * every other caller sees; static final only pins the reference, not the contents.
     */
    public final ArrayList getSecondList() {
        return SECOND_LIST;
    }

    /**
     * Same shared-reference rule as getSecondList; FOURTH_LIST holds four entries.
     */
    public final ArrayList getFourthList() {
        return FOURTH_LIST;
    }

    public final ArrayList getThirdList() {
        return THIRD_LIST;
    }

    /**
     * Same shared-reference rule; FIRST_LIST is the only list with two entries rather than four.
     */
    public final ArrayList getFirstList() {
        return FIRST_LIST;
    }
}
