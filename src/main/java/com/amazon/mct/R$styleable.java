/*
 * Holds public constant int arrays and nothing else; no code in this class reads them, so how they
 * are used is up to callers. Each array lists its values in ascending order, and several values
 * appear in more than one array. The fields are final only as references, so a caller can still
 * overwrite an element, and every other reader of that same array then sees the change.
 */
package com.amazon.mct;

public final class R$styleable {
    /**
     * androidAttrsA holds seven consecutive integers, each one greater than the one before it.
     */
    public static final int[] androidAttrsA = new int[]{16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907};
    public static final int[] androidAttrsB = new int[]{16842948, 16842964, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113, 2130772114};
    public static final int[] androidAttrsI = new int[]{16843071};
    /**
     * Five of the six values in androidAttrsL also appear in androidAttrsM; the last one,
     * 16843232, does not.
     */
    public static final int[] androidAttrsL = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] androidAttrsM = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 16843481, 16843515, 16843516, 16843657};
    public static final int[] androidAttrsO = new int[]{16842927, 16843125, 16843126, 16843131, 16843362, 16843436, 16843437, 16844084};
    public static final int[] attrsC = new int[]{2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092};
    public static final int[] attrsD = new int[]{2130772086};
    public static final int[] attrsE = new int[]{2130772106, 2130772107};
    public static final int[] attrsG = new int[]{2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104, 2130772105};
    public static final int[] attrsH = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038};
    /**
     * attrsJ has the same five values as the first five elements of attrsH, but it is a separate
     * array, so editing one leaves the other unchanged.
     */
    public static final int[] attrsJ = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
    /**
     * The first value, 16842964, is also the second element of androidAttrsB.
     */
    public static final int[] attrsK = new int[]{16842964, 2130772047, 2130772048};
    public static final int[] attrsN = new int[]{2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046};
    /**
     * attrsP is the longest array at 53 elements: one smaller value followed by a run of 52
     * consecutive integers.
     */
    public static final int[] attrsP = new int[]{16842839, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
    public static final int[] attrsQ = new int[]{2130772063};
    public static final int[] attrsR = new int[]{2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062};
    public static final int[] attrsS = new int[]{2130772125, 2130772126};
    public static final int[] attrsT = new int[]{2130772083, 2130772084, 2130772085};
    public static final int[] attrsU = new int[]{2130772081, 2130772082};
    public static final int[] attrsV = new int[]{2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121, 2130772122, 2130772123};
    public static final int[] attrsW = new int[]{2130772124};
    public static final int[] attrsX = new int[]{2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078};
    public static final int[] attrsY = new int[]{2130772079, 2130772080};
    /**
     * A single zero-length array; any index read on it throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] emptyAttrs = new int[0];
}
