/*
 * Static lookup tables that map the short code strings used for listing types, form fields and
 * option choices to display labels and to other codes. Most data is held as pairs of parallel
 * arrays, where the code or key at index i belongs to the label at index i, and as maps keyed by
 * the four listing-type codes "1", "2", "6" and "8". The final static block registers 40 option
 * groups under the same string keys in two maps, so a caller can fetch both arrays of a group by
 * name. All values are strings, so numeric entries must be parsed by the caller.
 */
package com.lanvavio.android.hk591new.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 房屋类型、字段、选项代码与标签的静态查表。
 */
public class LookupTables {

    // ═══════════════════════════════════════════════════════════
    // §1 房屋类型字段
    // ═══════════════════════════════════════════════════════════

    public static final String[] rentFieldKeys = {"region_id", "storeprice", "price", "area", "kind", "storeway"};
    /**
     * Parallel to rentFieldKeys: the label at index i names the field key at index i, and both
     * arrays hold 6 entries, so adding a field means adding to both arrays at the same position.
     */
    public static final String[] rentFieldLabels = {"地區", "頂讓金", "租金", "坪數", "用途", "頂讓方式"};

    /**
     * Each of the four field-key arrays begins with "region_id", so index 0 is the region in every
     * listing type.
     */
    public static final String[] dingFieldKeys = {"region_id", "price", "all_house_num"};
    /**
     * Index-aligned with dingFieldKeys; for example, index 2 pairs "all_house_num" with "戶數".
     */
    public static final String[] dingFieldLabels = {"地區", "單價", "戶數"};

    /**
     * Index-aligned with saleFieldLabels; "kind" sits at index 1 here but at index 4 in
     * rentFieldKeys, so a position found in one set does not carry over to another.
     */
    public static final String[] saleFieldKeys = {"region_id", "kind", "price", "room", "area", "shape"};
    public static final String[] saleFieldLabels = {"區域", "用途", "租金", "間隔", "面積", "類型"};

    /**
     * Same as saleFieldKeys without "kind", leaving 5 index-aligned entries.
     */
    public static final String[] housingFieldKeys = {"region_id", "price", "room", "area", "shape"};
    public static final String[] housingFieldLabels = {"地區", "售金", "間隔", "面積", "類型"};

    // ═══════════════════════════════════════════════════════════
    // §2 房屋类型变量区
    // ═══════════════════════════════════════════════════════════

    /** 房屋类型中文名 key: "1"→出租, "2"→買樓, "6"→頂讓, "8"→新房屋 */
    public static final Map<String, String> typeLabels = new HashMap<>();
    static {
        // The four keys used here, "1", "2", "6" and "8", are the listing-type codes that every
        // per-type map below also uses; HashMap.get returns null for any other code.
        typeLabels.put("1", "出租");
        typeLabels.put("2", "買樓");
        typeLabels.put("6", "頂讓");
        typeLabels.put("8", "新房屋");
    }

    /** 英文全名 ↔ 数字码 双向映射 */
    public static final Map<String, String> typeEnglishNames = new HashMap<>();
    static {
        // One map serves both directions: code-to-name entries come first and name-to-code entries
        // follow, which works only because no code string equals any name string.
        typeEnglishNames.put("1", "rent");
        typeEnglishNames.put("2", "sale");
        typeEnglishNames.put("6", "ding");
        typeEnglishNames.put("8", "housing");
        // 反向
        typeEnglishNames.put("rent", "1");
        typeEnglishNames.put("sale", "2");
        typeEnglishNames.put("ding", "6");
        typeEnglishNames.put("housing", "8");
    }

    /** 英文简名 ↔ 数字码 双向映射 */
    public static final Map<String, String> typeShortNames = new HashMap<>();
    static {
        // Built the same way as typeEnglishNames, and the same except for code "8", which maps to
        // "h" instead of "housing".
        typeShortNames.put("1", "rent");
        typeShortNames.put("2", "sale");
        typeShortNames.put("6", "ding");
        // Because of this entry, get("housing") on this map returns null; only "h" maps back to
        // "8".
        typeShortNames.put("8", "h");
        // 反向
        typeShortNames.put("rent", "1");
        typeShortNames.put("sale", "2");
        typeShortNames.put("ding", "6");
        typeShortNames.put("h", "8");
    }

    /** 字母代码 ↔ 数字码 双向映射 */
    public static final Map<String, String> typeLetterCodes = new HashMap<>();
    static {
        // Each code maps to one uppercase letter, and the four entries below map each letter back.
        typeLetterCodes.put("1", "R");
        typeLetterCodes.put("2", "S");
        typeLetterCodes.put("6", "D");
        typeLetterCodes.put("8", "H");

        typeLetterCodes.put("R", "1");
        typeLetterCodes.put("S", "2");
        typeLetterCodes.put("D", "6");
        typeLetterCodes.put("H", "8");
        // This makes the map 9 entries, and it is one-way only: get("1") still returns "R", never
        // the empty string.
        typeLetterCodes.put("", "1"); // 空值默认为出租
    }

    /**
     * Each value is a two-element String array, keyed by the listing-type codes; for type "8" both
     * elements are "10000".
     */
    public static final Map<String, String[]> priceRanges = new HashMap<>();
    static {
        priceRanges.put("1", new String[]{"200", "600"});
        priceRanges.put("2", new String[]{"600", "1500"});
        priceRanges.put("6", new String[]{"1000", "2000"});
        priceRanges.put("8", new String[]{"10000", "10000"});
    }

    /**
     * This map and the four that follow (sizeLimitByType, rentLimitByType, feeByType,
     * serviceFeeByType) each hold the same four type keys with decimal-string values, and each
     * stores "0" for types "6" and "8".
     */
    public static final Map<String, String> depositByType = new HashMap<>();
    static {
        depositByType.put("1", "30");
        depositByType.put("2", "60");
        depositByType.put("6", "0");
        depositByType.put("8", "0");
    }

    public static final Map<String, String> sizeLimitByType = new HashMap<>();
    static {
        sizeLimitByType.put("1", "400");
        sizeLimitByType.put("2", "600");
        sizeLimitByType.put("6", "0");
        sizeLimitByType.put("8", "0");
    }

    /**
     * Values hold digits only; parse them to numbers before comparing, since the string "1500"
     * sorts before "600".
     */
    public static final Map<String, String> rentLimitByType = new HashMap<>();
    static {
        rentLimitByType.put("1", "1500");
        rentLimitByType.put("2", "2500");
        rentLimitByType.put("6", "0");
        rentLimitByType.put("8", "0");
    }

    public static final Map<String, String> feeByType = new HashMap<>();
    static {
        feeByType.put("1", "150");
        feeByType.put("2", "150");
        feeByType.put("6", "0");
        feeByType.put("8", "0");
    }

    /**
     * Holds the same four values as feeByType.
     */
    public static final Map<String, String> serviceFeeByType = new HashMap<>();
    static {
        serviceFeeByType.put("1", "150");
        serviceFeeByType.put("2", "150");
        serviceFeeByType.put("6", "0");
        serviceFeeByType.put("8", "0");
    }

    /**
     * Keys "1" to "6" here are a different code space from the listing-type codes: "6" maps to
     * "土地" in this map but to "頂讓" in typeLabels.
     */
    public static final Map<String, String> propertyTypeNames = new HashMap<>();
    static {
        propertyTypeNames.put("1", "住宅");
        propertyTypeNames.put("2", "寫字樓");
        propertyTypeNames.put("3", "工廠大廈");
        propertyTypeNames.put("4", "商舖");
        propertyTypeNames.put("5", "車位");
        propertyTypeNames.put("6", "土地");
    }

    // ═══════════════════════════════════════════════════════════
    // §3 类型列表
    // ═══════════════════════════════════════════════════════════

    /** 出租类型码 */
    public static final String[] typeCodesRent = {"1", "2", "3", "4", "5", "6"};

    /** 出售类型码 */
    public static final String[] typeCodesSale = {"1", "2", "3", "4", "5", "6"};

    /** 类型码 → 列表 映射 */
    public static final Map<String, String[]> typeCodeLists = new HashMap<>();
    static {
        // Only types "1" and "2" are registered, so a lookup for "6" or "8" returns null; the two
        // arrays hold equal codes but are separate objects, and both are declared above, so they
        // are already set when this block runs.
        typeCodeLists.put("1", typeCodesRent);
        typeCodeLists.put("2", typeCodesSale);
    }

    // ═══════════════════════════════════════════════════════════
    // §4 选项代码与标签
    // ═══════════════════════════════════════════════════════════

    /** 物件形态 */
    public static final String[] shapeCodes = {"1", "2", "4", "3"};
    /**
     * Codes are not in numeric order, so find the label by searching shapeCodes for the code's
     * index: "4" is at index 2 and gives "別墅", while "3" is at index 3 and gives "透天厝".
     */
    public static final String[] shapeLabels = {"公寓", "電梯大樓", "別墅", "透天厝"};

    /** 押金种类 */
    public static final String[] depositTypeCodes = {"99", "1", "2", "3", "0"};
    /**
     * Code "99" comes first with label "面議", and code "0" comes last with "其他", so position and
     * numeric value differ.
     */
    public static final String[] depositTypeLabels = {"面議", "一個月租金", "二個月租金", "三個月租金", "其他"};

    /** 租約期限 */
    public static final String[] leaseTermCodes = {"3", "6", "12", "24", "1"};
    /**
     * Code "1" is last and pairs with "其它", while codes "3" to "24" are the month counts of the
     * labels listed before it.
     */
    public static final String[] leaseTermLabels = {"三個月", "半年", "一年", "兩年", "其它"};

    /** 停車位類型 */
    public static final String[] carTypeCodes = {"1", "2", "3", "4", "5"};
    public static final String[] carTypeLabels = {"立體塔式", "戶外廣場", "室內地下", "橋下", "路邊"};

    /** 停車位模式 */
    public static final String[] carModelCodes = {"1", "2"};
    public static final String[] carModelLabels = {"平面式", "機械式"};

    /** 土地用途 */
    public static final String[] groundTypeCodes = {"1", "2", "3", "4", "5", "6", "7"};
    /**
     * Here codes run "1" to "7" in order, so code n sits at index n-1; most other groups do not
     * keep that shortcut.
     */
    public static final String[] groundTypeLabels = {"住宅用地", "商業用地", "工業用地", "建地", "農地", "林地", "其他"};

    /** 土地类型 */
    public static final String[] groundKindCodes = {"8", "9", "3", "2", "1", "4", "5", "6", "7"};
    /**
     * For example, code "1" is at index 4 and gives "高科技業", while "8" is at index 0 and gives
     * "農作".
     */
    public static final String[] groundKindLabels = {"農作", "住宅", "加工廠", "中小企業", "高科技業", "廠房", "倉庫", "廣告", "開店"};

    /** 场地类型 */
    public static final String[] spaceTypeKeys = {
        "hotel", "diningHall", "meeting", "resort", "coffe", "sport",
        "campus5", "outdoor", "carHotel", "special", "showcase", "nightClub", "1"
    };
    /**
     * Index-aligned with spaceTypeKeys, 13 entries each; keys are words except the last, "1",
     * which pairs with "其他".
     */
    public static final String[] spaceTypeLabels = {
        "飯店旅館", "餐廳", "會議中心", "渡假中心", "咖啡茶館", "運動場地",
        "政府校園", "戶外場地", "汽車旅館", "特殊場地", "展演中心", "夜店", "其他"
    };

    /** 场地用途 */
    public static final String[] spaceShapeKeys = {"venue", "train", "marrie", "show", "party", "1"};
    /**
     * Same pattern as the space types: word keys, with "1" at the end for "其他".
     */
    public static final String[] spaceShapeLabels = {"發表會場", "會議訓練", "婚宴尾牙", "展覽表演", "派對聚會", "其他"};

    /** 朝向 */
    public static final String[] directionCodes = {"1", "3", "2", "4", "5", "8", "6", "7"};
    /**
     * For example, code "2" is at index 2 and gives "坐西朝東", while code "3" is at index 1 and gives
     * "坐南朝北".
     */
    public static final String[] directionLabels = {
        "坐東朝西", "坐南朝北", "坐西朝東", "坐北朝南",
        "坐東南朝西北", "坐東北朝西南", "坐西南朝東北", "坐西北朝東南"
    };

    /** 是否出租 */
    public static final String[] rentingFlagCodes = {"1", "0"};
    public static final String[] rentingFlagLabels = {"是", "否"};

    /** 装修程度 */
    public static final String[] fitmentCodes = {"1", "2", "3", "4"};
    public static final String[] fitmentLabels = {"尚未裝潢", "簡易裝潢", "中檔裝潢", "高檔裝潢"};

    /** 价格含 */
    public static final String[] priceAddCodes = {"4", "7", "5", "6", "1", "2", "3"};
    /**
     * For example, code "1" is at index 4 and gives "水費"; 7 entries in each array.
     */
    public static final String[] priceAddLabels = {"管理費", "清潔費", "第四台", "網路", "水費", "電費", "瓦斯費"};

    /** 车位 */
    public static final String[] cartPlaceCodes = {"0", "11", "12", "13", "14"};
    /**
     * Code "0" at index 0 means "無"; the two-digit codes 11 to 14 cover the other four choices.
     */
    public static final String[] cartPlaceLabels = {"無", "平面式停車位，費用另計", "平面式停車位，已含租金內", "機械式停車位，費用另計", "機械式停車位，已含租金內"};

    /** 固定设施 */
    public static final String[] fixtureCodes = {"7", "5", "4", "6", "1", "14", "15", "2"};
    /**
     * Codes are sparse: "14" is at index 5 and gives "網路", and "15" is at index 6 and gives "第四台".
     */
    public static final String[] fixtureLabels = {"洗衣機", "冰箱", "電視", "冷氣", "熱水器", "網路", "第四台", "天然瓦斯"};

    /** 生活家具 */
    public static final String[] homeToolCodes = {"5", "4", "7", "1", "3"};
    public static final String[] homeToolLabels = {"床", "衣櫃", "沙發", "桌子", "椅子"};

    /** 厨房 */
    public static final String[] cookCodes = {"1", "0"};
    /**
     * The cook and pet groups use "1" and "0", while the Hong Kong groups further down use "1" and
     * "2" for the same two labels.
     */
    public static final String[] cookLabels = {"可", "不可"};

    /** 宠物 */
    public static final String[] petCodes = {"1", "0"};
    public static final String[] petLabels = {"可", "不可"};

    /** 场地用途计价 */
    public static final String[] spacePriceCodes = {"1", "2", "3"};
    public static final String[] spacePriceLabels = {"依時段計價", "依桌數計價", "依人頭計價"};

    /** 物件性质 */
    public static final String[] natureCodes = {"1", "2", "3", "4", "6", "5"};
    /**
     * Code "6" is at index 4 and gives "雅房", and code "5" is at index 5 and gives "其他".
     */
    public static final String[] natureLabels = {"套房", "住家", "辦公", "店面", "雅房", "其他"};

    /** 房屋性质 */
    public static final String[] houseTypeCodes = {"1", "2"};
    public static final String[] houseTypeLabels = {"新房屋", "中古屋"};

    /** 房屋形态 */
    public static final String[] houseShapeCodes = {"1", "4", "2", "8", "6", "7"};
    /**
     * For example, code "2" is at index 2 and gives "公寓", and "8" is at index 3 and gives "別墅".
     */
    public static final String[] houseShapeLabels = {"電梯大樓", "透天厝", "公寓", "別墅", "樓中樓", "其他"};

    /** 預計開工日期 */
    public static final String[] expectStartCodes = {"1", "2", "3", "4", "5", "6", "7"};
    public static final String[] expectStartLabels = {"15天內開工", "1個月內開工", "2個月內開工", "3個月內開工", "4個月內開工", "5個月內開工", "半年內開工"};

    // ── 港版 ─────────────────
    public static final String[] purposeHkCodes = {"1", "2", "3", "4", "5", "6"};
    /**
     * The Hong Kong groups that follow number their codes from "1" in array order, so code n maps
     * to index n-1, except where noted below.
     */
    public static final String[] purposeHkLabels = {"屋苑", "單棟式大廈", "村屋", "唐樓", "居屋/公屋", "洋房/獨立屋"};

    public static final String[] priceAddHkCodes = {"1", "2", "3", "4", "5"};
    public static final String[] priceAddHkLabels = {"差餉", "地租/地稅", "管理費", "水費", "電費"};

    public static final String[] priceAdd2HkCodes = {"1", "2", "3"};
    /**
     * Equals the first three entries of priceAddHkCodes and priceAddHkLabels.
     */
    public static final String[] priceAdd2HkLabels = {"差餉", "地租/地稅", "管理費"};

    public static final String[] depositHkCodes = {"99", "1", "2", "3"};
    /**
     * Matches depositTypeCodes without the trailing "0"/"其他" entry.
     */
    public static final String[] depositHkLabels = {"面議", "一個月租金", "二個月租金", "三個月租金"};

    public static final String[] carHkCodes = {"1", "2", "3"};
    public static final String[] carHkLabels = {"無車位", "有車位，租金包含車位費用", "有車位，租金不包含車位費用"};

    public static final String[] carSaleHkCodes = {"1", "2", "3"};
    public static final String[] carSaleHkLabels = {"無車位", "有車位，售金包含車位費用", "有車位，售金不包含車位費用"};

    public static final String[] positionHkCodes = {"1", "2", "3", "4", "5", "6", "7", "8", "99"};
    /**
     * Codes "1" to "8" are in order; "99" is last and pairs with "不明", so 9 entries in all.
     */
    public static final String[] positionHkLabels = {"東", "東北", "北", "西北", "西", "西南", "南", "東南", "不明"};

    public static final String[] designHkCodes = {"1", "3", "4", "5"};
    /**
     * Code "2" is not present, so code "3" is at index 1 and gives "簡易裝潢".
     */
    public static final String[] designHkLabels = {"未裝潢", "簡易裝潢", "一般裝潢", "豪華裝潢"};

    public static final String[] viewHkCodes = {"1", "2", "3", "4", "5"};
    public static final String[] viewHkLabels = {"海景", "山景", "園景", "開揚", "城市景"};

    public static final String[] sexHkCodes = {"1", "2", "3"};
    public static final String[] sexHkLabels = {"不限", "限女生", "限男生"};

    public static final String[] petHkCodes = {"1", "2"};
    public static final String[] petHkLabels = {"可", "不可"};

    public static final String[] cookHkCodes = {"1", "2"};
    public static final String[] cookHkLabels = {"可", "不可"};

    public static final String[] subletHkCodes = {"1", "2"};
    public static final String[] subletHkLabels = {"可", "不可"};

    public static final String[] houseEqHkCodes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Ten labels for codes "1" to "10"; code "10" is at index 9 and gives "梳化".
     */
    public static final String[] houseEqHkLabels = {
        "電視", "冷氣", "洗衣機", "熱水爐", "微波爐", "雪櫃", "床", "櫃", "餐桌", "梳化"
    };

    public static final String[] linkRoleHkCodes = {"2", "3"};
    /**
     * Codes start at "2", so "2" is at index 0 and gives "業主".
     */
    public static final String[] linkRoleHkLabels = {"業主", "地產代理人"};

    public static final String[] parkingTypeHkCodes = {"1", "2", "3", "4"};
    /**
     * Four entries, index n-1 for code n.
     */
    public static final String[] parkingTypeHkLabels = {"室內私家車位", "室內貨車車位", "室外私家車位", "室外貨車車位"};

    public static final String[] facilityHkCodes = {"1", "2", "3", "4", "5"};
    /**
     * Last Hong Kong group; each group in this block is registered in both maps below.
     */
    public static final String[] facilityHkLabels = {"便利店", "超級市場", "運動場所", "游泳池", "兒童遊樂場"};

    // ═══════════════════════════════════════════════════════════
    // §6 Code↔Label 辅助：根据 key 取值列表
    // ═══════════════════════════════════════════════════════════

    /** 按 key 查代码列表与标签列表 */
    public static final Map<String, String[]> codeListsByKey = new HashMap<>();
    /**
     * Uses the same 40 keys as codeListsByKey, so for any key the two returned arrays are
     * index-aligned; an unknown key returns null from both.
     */
    public static final Map<String, String[]> labelListsByKey = new HashMap<>();
    static {
        // 港版
        codeListsByKey.put("purpose_hk", purposeHkCodes);
        // The map stores the array objects declared above, not copies, so a change to an element
        // is visible both through the field and through the map.
        codeListsByKey.put("price_add_hk", priceAddHkCodes);
        codeListsByKey.put("price_add_2_hk", priceAdd2HkCodes);
        codeListsByKey.put("deposit_hk", depositHkCodes);
        codeListsByKey.put("car_hk", carHkCodes);
        codeListsByKey.put("car_sale_hk", carSaleHkCodes);
        codeListsByKey.put("position_hk", positionHkCodes);
        codeListsByKey.put("design_hk", designHkCodes);
        codeListsByKey.put("view_hk", viewHkCodes);
        codeListsByKey.put("sex_hk", sexHkCodes);
        codeListsByKey.put("pet_hk", petHkCodes);
        codeListsByKey.put("cook_hk", cookHkCodes);
        codeListsByKey.put("sublet_hk", subletHkCodes);
        codeListsByKey.put("house_eq_hk", houseEqHkCodes);
        // The map key "linkrole_hk" has no underscore between "link" and "role", so callers must
        // use the exact strings registered here.
        codeListsByKey.put("linkrole_hk", linkRoleHkCodes);
        codeListsByKey.put("parking_type_hk", parkingTypeHkCodes);
        codeListsByKey.put("facility_hk", facilityHkCodes);
        // 其他
        codeListsByKey.put("shape", shapeCodes);
        // Map keys do not follow the field names: leaseTermCodes is stored under "leasetype" and
        // rentingFlagCodes under "isrenting".
        codeListsByKey.put("deposit_type", depositTypeCodes);
        codeListsByKey.put("leasetype", leaseTermCodes);
        codeListsByKey.put("carttype", carTypeCodes);
        codeListsByKey.put("cartmodel", carModelCodes);
        codeListsByKey.put("groundtype", groundTypeCodes);
        codeListsByKey.put("groundkind", groundKindCodes);
        // The spacetype and spaceshape groups return word keys, not numeric codes.
        codeListsByKey.put("spacetype", spaceTypeKeys);
        codeListsByKey.put("spaceshape", spaceShapeKeys);
        codeListsByKey.put("direction", directionCodes);
        codeListsByKey.put("isrenting", rentingFlagCodes);
        codeListsByKey.put("fitment", fitmentCodes);
        codeListsByKey.put("priceadd", priceAddCodes);
        codeListsByKey.put("cartplace", cartPlaceCodes);
        codeListsByKey.put("fixture", fixtureCodes);
        codeListsByKey.put("hometools", homeToolCodes);
        codeListsByKey.put("cook", cookCodes);
        codeListsByKey.put("pet", petCodes);
        codeListsByKey.put("spaceprice", spacePriceCodes);
        codeListsByKey.put("nature", natureCodes);
        codeListsByKey.put("housetype", houseTypeCodes);
        codeListsByKey.put("houseshape", houseShapeCodes);
        codeListsByKey.put("expectstart", expectStartCodes);
        // ── labels
        // 港版
        labelListsByKey.put("purpose_hk", purposeHkLabels);
        // Each label registration here must use the same key as its code registration above;
        // otherwise a lookup finds codes and no labels.
        labelListsByKey.put("price_add_hk", priceAddHkLabels);
        labelListsByKey.put("price_add_2_hk", priceAdd2HkLabels);
        labelListsByKey.put("deposit_hk", depositHkLabels);
        labelListsByKey.put("car_hk", carHkLabels);
        labelListsByKey.put("car_sale_hk", carSaleHkLabels);
        labelListsByKey.put("position_hk", positionHkLabels);
        labelListsByKey.put("design_hk", designHkLabels);
        labelListsByKey.put("view_hk", viewHkLabels);
        labelListsByKey.put("sex_hk", sexHkLabels);
        labelListsByKey.put("pet_hk", petHkLabels);
        labelListsByKey.put("cook_hk", cookHkLabels);
        labelListsByKey.put("sublet_hk", subletHkLabels);
        labelListsByKey.put("house_eq_hk", houseEqHkLabels);
        labelListsByKey.put("linkrole_hk", linkRoleHkLabels);
        labelListsByKey.put("parking_type_hk", parkingTypeHkLabels);
        labelListsByKey.put("facility_hk", facilityHkLabels);
        // 其他
        labelListsByKey.put("shape", shapeLabels);
        labelListsByKey.put("deposit_type", depositTypeLabels);
        labelListsByKey.put("leasetype", leaseTermLabels);
        labelListsByKey.put("carttype", carTypeLabels);
        labelListsByKey.put("cartmodel", carModelLabels);
        labelListsByKey.put("groundtype", groundTypeLabels);
        labelListsByKey.put("groundkind", groundKindLabels);
        // Pairs with spaceTypeKeys under "spacetype", 13 entries each.
        labelListsByKey.put("spacetype", spaceTypeLabels);
        labelListsByKey.put("spaceshape", spaceShapeLabels);
        labelListsByKey.put("direction", directionLabels);
        labelListsByKey.put("isrenting", rentingFlagLabels);
        labelListsByKey.put("fitment", fitmentLabels);
        labelListsByKey.put("priceadd", priceAddLabels);
        labelListsByKey.put("cartplace", cartPlaceLabels);
        labelListsByKey.put("fixture", fixtureLabels);
        labelListsByKey.put("hometools", homeToolLabels);
        labelListsByKey.put("cook", cookLabels);
        labelListsByKey.put("pet", petLabels);
        labelListsByKey.put("spaceprice", spacePriceLabels);
        labelListsByKey.put("nature", natureLabels);
        labelListsByKey.put("housetype", houseTypeLabels);
        labelListsByKey.put("houseshape", houseShapeLabels);
        // Last registration; the label map ends with 40 keys, the same keys as the code map.
        labelListsByKey.put("expectstart", expectStartLabels);
    }
}
