/*
 * Holds a fixed catalog of cities, each with a Chinese name, spaced pinyin, latitude and
 * longitude, and builds every lookup view from it once, when the object is initialized. The master
 * list `all` comes first; DEFAULT, hot, grouped and the private byName map are all derived from it
 * in declaration order. resolve maps free-form text, such as a place name that may end in 市, to a
 * single entry: it tries an exact name first and then a prefix. search returns every entry
 * matching a Chinese substring or a pinyin-style prefix, in catalog order. Nothing here changes
 * after initialization.
 */
package com.rensavan.feature.common.city

/**
 * As a Kotlin object this is a single instance whose properties are built on first access, so a
 * failing lookup in DEFAULT or hot surfaces as an initialization error the first time any member
 * is touched.
 */
object CityCatalog {
    /**
     * Only shortens the list literal below; the hot argument defaults to false, so only the
     * entries that pass hot = true get the flag set.
     */
    private fun createEntry(name: String, pinyin: String, lat: Double, lng: Double, hot: Boolean = false): CityEntry =
        CityEntry(name, pinyin, lat, lng, hot)

    /**
     * Entries are listed region by region as the inline comments mark, with latitude before
     * longitude in decimal degrees. This order matters beyond readability: resolve's prefix
     * fallback returns the first match in this order, search keeps this order in its results, and
     * groupBy keeps it within each group before sorting. Several pinyin strings repeat for
     * different names, for example "su zhou" for both 苏州 and 宿州, and "tai zhou" for both 泰州 and
     * 台州, so pinyin alone does not identify a city.
     */
    val all: List<CityEntry> = listOf(
        // 直辖市
        createEntry("北京", "bei jing", 39.904, 116.407, hot = true),
        createEntry("上海", "shang hai", 31.230, 121.474, hot = true),
        createEntry("天津", "tian jin", 39.085, 117.199, hot = true),
        createEntry("重庆", "chong qing", 29.563, 106.551, hot = true),
        // 河北
        createEntry("石家庄", "shi jia zhuang", 38.043, 114.515),
        createEntry("唐山", "tang shan", 39.631, 118.180),
        createEntry("秦皇岛", "qin huang dao", 39.935, 119.600),
        createEntry("邯郸", "han dan", 36.626, 114.539),
        createEntry("邢台", "xing tai", 37.071, 114.505),
        createEntry("保定", "bao ding", 38.874, 115.465),
        createEntry("张家口", "zhang jia kou", 40.824, 114.888),
        createEntry("承德", "cheng de", 40.951, 117.963),
        createEntry("沧州", "cang zhou", 38.304, 116.839),
        createEntry("廊坊", "lang fang", 39.538, 116.684),
        createEntry("衡水", "heng shui", 37.739, 115.671),
        // 山西
        createEntry("太原", "tai yuan", 37.870, 112.549),
        createEntry("大同", "da tong", 40.077, 113.300),
        createEntry("阳泉", "yang quan", 37.857, 113.581),
        createEntry("长治", "chang zhi", 36.196, 113.117),
        createEntry("晋城", "jin cheng", 35.491, 112.851),
        createEntry("朔州", "shuo zhou", 39.332, 112.433),
        createEntry("晋中", "jin zhong", 37.687, 112.753),
        createEntry("运城", "yun cheng", 35.027, 111.007),
        createEntry("忻州", "xin zhou", 38.417, 112.734),
        createEntry("临汾", "lin fen", 36.088, 111.519),
        createEntry("吕梁", "lv liang", 37.518, 111.134),
        // 内蒙古
        createEntry("呼和浩特", "hu he hao te", 40.842, 111.749),
        createEntry("包头", "bao tou", 40.657, 109.840),
        createEntry("乌海", "wu hai", 39.655, 106.795),
        createEntry("赤峰", "chi feng", 42.258, 118.957),
        createEntry("通辽", "tong liao", 43.653, 122.243),
        createEntry("鄂尔多斯", "e er duo si", 39.608, 109.781),
        createEntry("呼伦贝尔", "hu lun bei er", 49.212, 119.766),
        createEntry("巴彦淖尔", "ba yan nao er", 40.743, 107.388),
        createEntry("乌兰察布", "wu lan cha bu", 40.994, 113.133),
        // 辽宁
        createEntry("沈阳", "shen yang", 41.805, 123.432),
        createEntry("大连", "da lian", 38.914, 121.615),
        createEntry("鞍山", "an shan", 41.108, 122.995),
        createEntry("抚顺", "fu shun", 41.881, 123.957),
        createEntry("本溪", "ben xi", 41.294, 123.766),
        createEntry("丹东", "dan dong", 40.001, 124.354),
        createEntry("锦州", "jin zhou", 41.096, 121.127),
        createEntry("营口", "ying kou", 40.667, 122.235),
        createEntry("阜新", "fu xin", 42.022, 121.670),
        createEntry("辽阳", "liao yang", 41.268, 123.237),
        createEntry("盘锦", "pan jin", 41.120, 122.071),
        createEntry("铁岭", "tie ling", 42.224, 123.726),
        createEntry("朝阳", "chao yang", 41.574, 120.451),
        createEntry("葫芦岛", "hu lu dao", 40.711, 120.837),
        // 吉林
        createEntry("长春", "chang chun", 43.817, 125.324),
        createEntry("吉林", "ji lin", 43.838, 126.550),
        createEntry("四平", "si ping", 43.166, 124.351),
        createEntry("辽源", "liao yuan", 42.888, 125.144),
        createEntry("通化", "tong hua", 41.728, 125.940),
        createEntry("白山", "bai shan", 41.940, 126.424),
        createEntry("松原", "song yuan", 45.141, 124.825),
        createEntry("白城", "bai cheng", 45.620, 122.839),
        // 黑龙江
        createEntry("哈尔滨", "ha er bin", 45.803, 126.535),
        createEntry("齐齐哈尔", "qi qi ha er", 47.354, 123.918),
        createEntry("鸡西", "ji xi", 45.295, 130.970),
        createEntry("鹤岗", "he gang", 47.350, 130.297),
        createEntry("双鸭山", "shuang ya shan", 46.647, 131.159),
        createEntry("大庆", "da qing", 46.589, 125.104),
        createEntry("伊春", "yi chun", 47.728, 128.841),
        createEntry("佳木斯", "jia mu si", 46.800, 130.319),
        createEntry("七台河", "qi tai he", 45.771, 131.003),
        createEntry("牡丹江", "mu dan jiang", 44.552, 129.633),
        createEntry("黑河", "hei he", 50.245, 127.529),
        createEntry("绥化", "sui hua", 46.654, 126.969),
        // 江苏
        createEntry("南京", "nan jing", 32.060, 118.780, hot = true),
        createEntry("无锡", "wu xi", 31.491, 120.312),
        createEntry("徐州", "xu zhou", 34.205, 117.284),
        createEntry("常州", "chang zhou", 31.811, 119.974),
        createEntry("苏州", "su zhou", 31.299, 120.585, hot = true),
        createEntry("南通", "nan tong", 31.981, 120.894),
        createEntry("连云港", "lian yun gang", 34.597, 119.222),
        createEntry("淮安", "huai an", 33.610, 119.015),
        createEntry("盐城", "yan cheng", 33.350, 120.163),
        createEntry("扬州", "yang zhou", 32.394, 119.413),
        createEntry("镇江", "zhen jiang", 32.188, 119.425),
        createEntry("泰州", "tai zhou", 32.455, 119.923),
        createEntry("宿迁", "su qian", 33.963, 118.275),
        // 浙江
        createEntry("杭州", "hang zhou", 30.274, 120.155, hot = true),
        createEntry("宁波", "ning bo", 29.868, 121.544),
        createEntry("温州", "wen zhou", 28.000, 120.672),
        createEntry("嘉兴", "jia xing", 30.746, 120.756),
        createEntry("湖州", "hu zhou", 30.893, 120.087),
        createEntry("绍兴", "shao xing", 30.030, 120.580),
        createEntry("金华", "jin hua", 29.079, 119.647),
        createEntry("衢州", "qu zhou", 28.936, 118.874),
        createEntry("舟山", "zhou shan", 29.985, 122.207),
        createEntry("台州", "tai zhou", 28.656, 121.421),
        createEntry("丽水", "li shui", 28.468, 119.923),
        // 安徽
        createEntry("合肥", "he fei", 31.821, 117.227),
        createEntry("芜湖", "wu hu", 31.353, 118.433),
        createEntry("蚌埠", "beng bu", 32.916, 117.389),
        createEntry("淮南", "huai nan", 32.626, 117.018),
        createEntry("马鞍山", "ma an shan", 31.670, 118.507),
        createEntry("淮北", "huai bei", 33.955, 116.798),
        createEntry("铜陵", "tong ling", 30.945, 117.812),
        createEntry("安庆", "an qing", 30.543, 117.063),
        createEntry("黄山", "huang shan", 29.715, 118.338),
        createEntry("滁州", "chu zhou", 32.302, 118.317),
        createEntry("阜阳", "fu yang", 32.890, 115.815),
        createEntry("宿州", "su zhou", 33.647, 116.964),
        createEntry("六安", "lu an", 31.735, 116.522),
        createEntry("亳州", "bo zhou", 33.845, 115.783),
        createEntry("池州", "chi zhou", 30.665, 117.491),
        createEntry("宣城", "xuan cheng", 30.940, 118.759),
        // 福建
        createEntry("福州", "fu zhou", 26.074, 119.297),
        createEntry("厦门", "xia men", 24.480, 118.089),
        createEntry("莆田", "pu tian", 25.454, 119.008),
        createEntry("三明", "san ming", 26.264, 117.639),
        createEntry("泉州", "quan zhou", 24.874, 118.676),
        createEntry("漳州", "zhang zhou", 24.513, 117.647),
        createEntry("南平", "nan ping", 26.642, 118.178),
        createEntry("龙岩", "long yan", 25.075, 117.017),
        createEntry("宁德", "ning de", 26.666, 119.548),
        // 江西
        createEntry("南昌", "nan chang", 28.682, 115.858),
        createEntry("景德镇", "jing de zhen", 29.269, 117.178),
        createEntry("萍乡", "ping xiang", 27.623, 113.854),
        createEntry("九江", "jiu jiang", 29.705, 116.002),
        createEntry("新余", "xin yu", 27.818, 114.917),
        createEntry("鹰潭", "ying tan", 28.260, 117.069),
        createEntry("赣州", "gan zhou", 25.831, 114.935),
        createEntry("吉安", "ji an", 27.114, 114.993),
        createEntry("宜春", "yi chun", 27.815, 114.417),
        createEntry("抚州", "fu zhou", 27.949, 116.358),
        createEntry("上饶", "shang rao", 28.455, 117.943),
        // 山东
        createEntry("济南", "ji nan", 36.651, 117.120),
        createEntry("青岛", "qing dao", 36.067, 120.383),
        createEntry("淄博", "zi bo", 36.813, 118.055),
        createEntry("枣庄", "zao zhuang", 34.810, 117.324),
        createEntry("东营", "dong ying", 37.434, 118.675),
        createEntry("烟台", "yan tai", 37.464, 121.448),
        createEntry("潍坊", "wei fang", 36.707, 119.162),
        createEntry("济宁", "ji ning", 35.415, 116.587),
        createEntry("泰安", "tai an", 36.200, 117.088),
        createEntry("威海", "wei hai", 37.513, 122.121),
        createEntry("日照", "ri zhao", 35.417, 119.527),
        createEntry("临沂", "lin yi", 35.104, 118.356),
        createEntry("德州", "de zhou", 37.435, 116.359),
        createEntry("聊城", "liao cheng", 36.457, 115.985),
        createEntry("滨州", "bin zhou", 37.382, 117.971),
        createEntry("菏泽", "he ze", 35.234, 115.481),
        // 河南
        createEntry("郑州", "zheng zhou", 34.747, 113.625),
        createEntry("开封", "kai feng", 34.797, 114.307),
        createEntry("洛阳", "luo yang", 34.619, 112.454),
        createEntry("平顶山", "ping ding shan", 33.766, 113.193),
        createEntry("安阳", "an yang", 36.098, 114.393),
        createEntry("鹤壁", "he bi", 35.747, 114.297),
        createEntry("新乡", "xin xiang", 35.303, 113.927),
        createEntry("焦作", "jiao zuo", 35.215, 113.242),
        createEntry("濮阳", "pu yang", 35.762, 115.029),
        createEntry("许昌", "xu chang", 34.036, 113.852),
        createEntry("漯河", "luo he", 33.582, 114.017),
        createEntry("三门峡", "san men xia", 34.773, 111.200),
        createEntry("南阳", "nan yang", 32.991, 112.528),
        createEntry("商丘", "shang qiu", 34.415, 115.657),
        createEntry("信阳", "xin yang", 32.147, 114.093),
        createEntry("周口", "zhou kou", 33.626, 114.697),
        createEntry("驻马店", "zhu ma dian", 33.011, 114.022),
        // 湖北
        createEntry("武汉", "wu han", 30.593, 114.305, hot = true),
        createEntry("黄石", "huang shi", 30.200, 115.039),
        createEntry("十堰", "shi yan", 32.629, 110.798),
        createEntry("宜昌", "yi chang", 30.692, 111.287),
        createEntry("襄阳", "xiang yang", 32.009, 112.122),
        createEntry("鄂州", "e zhou", 30.391, 114.895),
        createEntry("荆门", "jing men", 31.036, 112.199),
        createEntry("孝感", "xiao gan", 30.925, 113.917),
        createEntry("荆州", "jing zhou", 30.335, 112.240),
        createEntry("黄冈", "huang gang", 30.454, 114.872),
        createEntry("咸宁", "xian ning", 29.841, 114.322),
        createEntry("随州", "sui zhou", 31.690, 113.382),
        // 湖南
        createEntry("长沙", "chang sha", 28.228, 112.939),
        createEntry("株洲", "zhu zhou", 27.828, 113.134),
        createEntry("湘潭", "xiang tan", 27.830, 112.944),
        createEntry("衡阳", "heng yang", 26.893, 112.572),
        createEntry("邵阳", "shao yang", 27.239, 111.468),
        createEntry("岳阳", "yue yang", 29.357, 113.129),
        createEntry("常德", "chang de", 29.032, 111.699),
        createEntry("张家界", "zhang jia jie", 29.117, 110.479),
        createEntry("益阳", "yi yang", 28.554, 112.355),
        createEntry("郴州", "chen zhou", 25.771, 113.015),
        createEntry("永州", "yong zhou", 26.420, 111.613),
        createEntry("怀化", "huai hua", 27.570, 110.002),
        createEntry("娄底", "lou di", 27.700, 112.008),
        // 广东
        createEntry("广州", "guang zhou", 23.129, 113.264, hot = true),
        createEntry("韶关", "shao guan", 24.810, 113.597),
        createEntry("深圳", "shen zhen", 22.543, 114.058, hot = true),
        createEntry("珠海", "zhu hai", 22.271, 113.577),
        createEntry("汕头", "shan tou", 23.354, 116.682),
        createEntry("佛山", "fo shan", 23.022, 113.122),
        createEntry("江门", "jiang men", 22.579, 113.082),
        createEntry("湛江", "zhan jiang", 21.271, 110.359),
        createEntry("茂名", "mao ming", 21.663, 110.925),
        createEntry("肇庆", "zhao qing", 23.047, 112.465),
        createEntry("惠州", "hui zhou", 23.111, 114.416),
        createEntry("梅州", "mei zhou", 24.289, 116.123),
        createEntry("汕尾", "shan wei", 22.786, 115.375),
        createEntry("河源", "he yuan", 23.744, 114.700),
        createEntry("阳江", "yang jiang", 21.858, 111.982),
        createEntry("清远", "qing yuan", 23.682, 113.056),
        createEntry("东莞", "dong guan", 23.021, 113.752),
        createEntry("中山", "zhong shan", 22.517, 113.393),
        createEntry("潮州", "chao zhou", 23.657, 116.622),
        createEntry("揭阳", "jie yang", 23.550, 116.373),
        createEntry("云浮", "yun fu", 22.915, 112.044),
        // 广西
        createEntry("南宁", "nan ning", 22.817, 108.367),
        createEntry("柳州", "liu zhou", 24.326, 109.416),
        createEntry("桂林", "gui lin", 25.274, 110.290),
        createEntry("梧州", "wu zhou", 23.477, 111.279),
        createEntry("北海", "bei hai", 21.481, 109.120),
        createEntry("防城港", "fang cheng gang", 21.687, 108.354),
        createEntry("钦州", "qin zhou", 21.981, 108.654),
        createEntry("贵港", "gui gang", 23.111, 109.598),
        createEntry("玉林", "yu lin", 22.654, 110.181),
        createEntry("百色", "bai se", 23.903, 106.618),
        createEntry("贺州", "he zhou", 24.403, 111.567),
        createEntry("河池", "he chi", 24.693, 108.085),
        createEntry("来宾", "lai bin", 23.750, 109.222),
        createEntry("崇左", "chong zuo", 22.377, 107.365),
        // 海南
        createEntry("海口", "hai kou", 20.044, 110.199),
        createEntry("三亚", "san ya", 18.253, 109.512),
        createEntry("三沙", "san sha", 16.832, 112.339),
        createEntry("儋州", "dan zhou", 19.521, 109.581),
        // 四川
        createEntry("成都", "cheng du", 30.573, 104.067, hot = true),
        createEntry("自贡", "zi gong", 29.339, 104.779),
        createEntry("攀枝花", "pan zhi hua", 26.582, 101.719),
        createEntry("泸州", "lu zhou", 28.872, 105.442),
        createEntry("德阳", "de yang", 31.127, 104.398),
        createEntry("绵阳", "mian yang", 31.468, 104.679),
        createEntry("广元", "guang yuan", 32.436, 105.844),
        createEntry("遂宁", "sui ning", 30.533, 105.593),
        createEntry("内江", "nei jiang", 29.580, 105.058),
        createEntry("乐山", "le shan", 29.552, 103.766),
        createEntry("南充", "nan chong", 30.837, 106.111),
        createEntry("眉山", "mei shan", 30.048, 103.848),
        createEntry("宜宾", "yi bin", 28.752, 104.643),
        createEntry("广安", "guang an", 30.456, 106.633),
        createEntry("达州", "da zhou", 31.209, 107.468),
        createEntry("雅安", "ya an", 30.010, 103.042),
        createEntry("巴中", "ba zhong", 31.868, 106.748),
        createEntry("资阳", "zi yang", 30.129, 104.628),
        // 贵州
        createEntry("贵阳", "gui yang", 26.647, 106.630),
        createEntry("六盘水", "liu pan shui", 26.593, 104.831),
        createEntry("遵义", "zun yi", 27.725, 106.927),
        createEntry("安顺", "an shun", 26.253, 105.947),
        createEntry("毕节", "bi jie", 27.302, 105.291),
        createEntry("铜仁", "tong ren", 27.731, 109.190),
        // 云南
        createEntry("昆明", "kun ming", 25.046, 102.710),
        createEntry("曲靖", "qu jing", 25.490, 103.796),
        createEntry("玉溪", "yu xi", 24.352, 102.527),
        createEntry("保山", "bao shan", 25.112, 99.162),
        createEntry("昭通", "zhao tong", 27.338, 103.717),
        createEntry("丽江", "li jiang", 26.855, 100.227),
        createEntry("普洱", "pu er", 22.825, 100.966),
        createEntry("临沧", "lin cang", 23.884, 100.089),
        // 西藏
        createEntry("拉萨", "la sa", 29.645, 91.117),
        createEntry("日喀则", "ri ka ze", 29.267, 88.885),
        createEntry("昌都", "chang du", 31.137, 97.172),
        createEntry("林芝", "lin zhi", 29.649, 94.362),
        createEntry("山南", "shan nan", 29.237, 91.766),
        createEntry("那曲", "na qu", 31.476, 92.052),
        // 陕西
        createEntry("西安", "xi an", 34.342, 108.940, hot = true),
        createEntry("铜川", "tong chuan", 34.897, 108.945),
        createEntry("宝鸡", "bao ji", 34.362, 107.238),
        createEntry("咸阳", "xian yang", 34.330, 108.709),
        createEntry("渭南", "wei nan", 34.500, 109.510),
        createEntry("延安", "yan an", 36.585, 109.490),
        createEntry("汉中", "han zhong", 33.068, 107.024),
        createEntry("榆林", "yu lin", 38.285, 109.735),
        createEntry("安康", "an kang", 32.685, 109.029),
        createEntry("商洛", "shang luo", 33.870, 109.940),
        // 甘肃
        createEntry("兰州", "lan zhou", 36.061, 103.834),
        createEntry("嘉峪关", "jia yu guan", 39.773, 98.290),
        createEntry("金昌", "jin chang", 38.520, 102.188),
        createEntry("白银", "bai yin", 36.545, 104.139),
        createEntry("天水", "tian shui", 34.581, 105.725),
        createEntry("武威", "wu wei", 37.928, 102.638),
        createEntry("张掖", "zhang ye", 38.926, 100.450),
        createEntry("平凉", "ping liang", 35.543, 106.665),
        createEntry("酒泉", "jiu quan", 39.732, 98.494),
        createEntry("庆阳", "qing yang", 35.709, 107.643),
        createEntry("定西", "ding xi", 35.581, 104.626),
        createEntry("陇南", "long nan", 33.401, 104.922),
        // 青海
        createEntry("西宁", "xi ning", 36.617, 101.778),
        createEntry("海东", "hai dong", 36.502, 102.104),
        // 宁夏
        createEntry("银川", "yin chuan", 38.487, 106.231),
        createEntry("石嘴山", "shi zui shan", 38.984, 106.384),
        createEntry("吴忠", "wu zhong", 37.998, 106.199),
        createEntry("固原", "gu yuan", 36.016, 106.243),
        createEntry("中卫", "zhong wei", 37.500, 105.197),
        // 新疆
        createEntry("乌鲁木齐", "wu lu mu qi", 43.826, 87.617),
        createEntry("克拉玛依", "ke la ma yi", 45.580, 84.889),
        createEntry("吐鲁番", "tu lu fan", 42.951, 89.190),
        createEntry("哈密", "ha mi", 42.819, 93.515)
    )

    /**
     * first throws NoSuchElementException if no entry has this exact name, which would make the
     * whole object fail to initialize. Renaming or removing 南京 in the list above therefore needs a
     * matching change here.
     */
    val DEFAULT: CityEntry = all.first { it.name == "南京" }

    /**
     * Built from this explicit name list, not from the hot flag on each entry, so callers get
     * entries in the order written here rather than in catalog order. Today the list names the
     * same twelve cities that carry hot = true, but the two are not linked, and each name must
     * exist in all or initialization fails in the same way as DEFAULT.
     */
    val hot: List<CityEntry> = listOf("北京", "上海", "广州", "深圳", "南京", "杭州", "苏州", "成都", "武汉", "西安", "重庆", "天津")
        .map { n -> all.first { it.name == n } }

    /**
     * groupBy keeps the first-seen order of keys and of the entries within each key. The groups
     * are then sorted by the key, which must therefore be Comparable. Inside each group, entries
     * are sorted by the spaced pinyin string, so the space takes part in the comparison: "bai se"
     * sorts before "bai shan", because 'e' < 'h' at the fifth character. sortedBy is stable, so
     * entries with identical pinyin that land in the same group keep their catalog order.
     */
    val grouped: List<CityGroup> = all.groupBy { it.initial }
        .entries
        .sortedBy { it.key }
        .map { CityGroup(it.key, it.value.sortedBy { c -> c.pinyin }) }

    /**
     * Must stay declared after all, because object properties are initialized top to bottom.
     * associateBy keeps the last entry for any repeated key, so a duplicated name in the list
     * would silently shadow the earlier one here.
     */
    private val byName = all.associateBy { it.name }

    // Exact name match (ignoring a trailing "市"), otherwise the first city whose name prefixes the input.
    fun resolve(raw: String?): CityEntry? {
        // A null input and an input made only of whitespace both reduce to "", so both are
        // rejected by the next check.
        val s = raw?.trim().orEmpty()
        // Returning early also keeps the prefix scan below from running on an empty string.
        if (s.isEmpty()) return null
        // removeSuffix drops at most one trailing 市 and leaves other input unchanged. For example,
        // "南京市" becomes "南京".
        val normalized = s.removeSuffix("市")
        // Exact lookup uses the normalized form, so "南京" and "南京市" both hit the 南京 entry. A miss
        // falls through to the prefix scan.
        byName[normalized]?.let { return it }
        // The prefix scan uses the trimmed input s, not the normalized one, and returns the first
        // hit in catalog order. For example, "苏州工业园区" misses the exact lookup, then matches 苏州
        // because that name is a prefix of the input. If no catalog name is a prefix of the input,
        // the result is null.
        return all.firstOrNull { s.startsWith(it.name) }
    }

    /**
     * Matches on any one of three tests and returns results in catalog order, without ranking or
     * de-duplication. Because pinyin repeats, a query such as "suzhou" yields both 苏州 and 宿州.
     */
    fun search(query: String): List<CityEntry> {
        // Lowercasing affects only Latin letters, so "NanJing" and "nanjing" behave the same,
        // while Chinese characters pass through unchanged.
        val q = query.trim().lowercase()
        // An empty or all-whitespace query returns no results rather than the whole catalog.
        if (q.isEmpty()) return emptyList()
        // qc is the query with every space removed, so "nan jing", "nanjing" and "nan  jing" all
        // reduce to "nanjing" for the two prefix tests. The name test still uses q with its inner
        // spaces kept.
        val qc = q.replace(" ", "")
        // The name test is a substring match, so a single character such as "州" matches every name
        // containing it. The pinyin test strips spaces from the entry too and is a prefix match:
        // "nan" matches 南京, 南通, 南昌, 南宁 and the other entries whose pinyin starts with "nan". The
        // third test is a prefix match against each entry's abbr, again using the space-free
        // query.
        return all.filter { c ->
            c.name.contains(q) ||
                c.pinyin.replace(" ", "").startsWith(qc) ||
                c.abbr.startsWith(qc)
        }
    }
}
