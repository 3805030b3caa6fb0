package unnamed

/**
 * App-wide constants: colours, user type codes, broadcast actions, QR-code markers, storage hosts,
 * dictionaries and the request-encoding switch. Java callers read the members as static fields.
 */
object AppConfig {

    // ---------- request encoding (protocol with CommandCipher) ----------
    /** When true, requests to Api().HOST are sent through CommandCipher. Switched off from Settings. */
    @JvmField
    var flagEnabled = true

    /** Wraps the plain request text before CommandCipher.encode. */
    const val bucketNameFormat = "%s"

    // ---------- colours (#RRGGBB, for Color.parseColor and spans) ----------
    const val colorGreen = "#09AD85"
    const val colorRed = "#E93939"
    const val colorOrange = "#FC6D23"
    const val colorBlue = "#409EFF"
    const val colorBlueAlt = "#608AFF"
    const val colorText = "#333333"
    const val colorTextSecondary = "#666666"
    const val colorTextHint = "#999999"
    const val colorWhite = "#FFFFFF"
    const val colorBlack = "#000000"
    const val colorBackground = "#F7F8FC"
    const val colorDefault = "#999999"
    const val COLOR_GRAY1 = "#999999"
    const val COLOR_GRAY2 = "#666666"
    const val COLOR_ERR = "#FF0000"
    const val COLOR_WARN = "#FFB308"

    // ---------- user type codes (UserInfo.type / isDouble) ----------
    const val typeOne = 1      // teacher
    const val typeTwo = 2      // student
    const val typeThree = 3    // ordinary user
    const val defaultLimit = 4 // president

    // ---------- broadcast actions and extras ----------
    const val actionToHome = "com.norroza.online.edu.action.TO_HOME"
    const val actionToTable = "com.norroza.online.edu.action.TO_TABLE"
    const val actionFinish = "com.norroza.online.edu.action.FINISH"
    const val actionJump = "com.norroza.online.edu.action.ATTENDANCE_JUMP"
    const val actionJumpToRepeal = "com.norroza.online.edu.action.ATTENDANCE_REPEAL"
    const val ACTION_UPLOAD_REFRESH = "com.norroza.online.edu.action.UPLOAD_REFRESH"
    const val actionKey = "action"

    // ---------- QR-code markers (QRCodeType) ----------
    const val NATIVE_SIGN_CODE = "norroza://sign?"
    const val NATIVE_LOGIN_CODE = "norroza://login?"
    const val ACCESS = "norroza://access?"
    const val OPERATION = "norroza://operation?"

    // ---------- preview of office documents; %s is the file URL ----------
    const val officeViewUrlFormat = "https://view.officeapps.live.com/op/view.aspx?src=%s"

    // ---------- gateways picked on the login screen ----------
    const val gatewayUrlLan1 = "https://uat.campus-app.example"
    const val gatewayUrlLan2 = "https://www.campus-app.example"
    const val gatewayUrlPublic = "http://www.campus-release.example"
    const val gatewayUrlHttps = "https://www.campus-release.example"

    // ---------- object storage (placeholders for the outside service) ----------
    /** Public read bucket: its storage host is swapped for the bucket's media host. */
    const val OSS_D1_DOMAIN = "pub-read-d1.oss-storage.example"
    const val OSS_D1_BUCKET = "pub-read-d1"
    /** Markers of private files that must be signed before loading. */
    const val OSS_PRIVATE = "private-files.oss-storage.example"
    const val OSS_CLOUD = "private-cloud-drive.oss-storage.example"
    const val OSS_PRIVATE_BUCKET_v2 = "private-files-v2.oss-storage.example"
    const val OSS_CLOUD_BUCKET_v2 = "private-cloud-drive-v2.oss-storage.example"
    const val OSS_2_OBS_BUCKET_v2 = "private-files-v2.obs-storage.example"
    const val OSS_BUCKET_PRIVATE_CLOUD_DRIVE = "private-cloud-drive"
    /** Hosts returned by the storage client, swapped for the app's hosts after upload. */
    const val PRIVATE_HOST = "private-files.oss-cn-shanghai.aliyuncs.example"
    const val ALI_HOST = "oss-cn-shanghai.aliyuncs.example"
    const val APP_HOST = "oss-storage.example"
    /** Upload folder parts. */
    const val cloudResourcePrefix = "cloud/"
    const val intelligentParkPrefix = "park/"
    const val prefix = "certificate/"
    const val regionCnShanghai = "cn-shanghai"

    // ---------- WeChat (placeholders) ----------
    const val wechatAppId = "wx0000000000000000"
    const val hashValue = "00000000000000000000000000000000"

    /** Marker the server puts in front of a changed value that waits for review. */
    const val updateMarker = "[update]"

    // ---------- lists ----------
    const val countryCodeList = "+86,+852,+853,+886"
    const val EDU = "小学,初中,高中,中专,大专,本科,硕士,博士"
    const val INDUSTRY = "教育,IT/互联网,金融,制造业,医疗,政府/事业单位,服务业,其他"
    const val SEX = "男,女"
    const val CERTIFICATE_TYPE = "教师资格证,职业资格证,职称证书,学历证书,其他"
    /** Brands whose app store lists the app: updates open the store instead of downloading. */
    @JvmField
    val phoneBrandList = listOf("huawei", "honor", "xiaomi", "redmi", "oppo", "vivo")
    /** Bank abbreviations grouped by card colour. */
    @JvmField
    val BANK_BLUE = listOf("CCB", "COMM", "SPDB", "CIB", "HXBANK", "BJBANK")
    @JvmField
    val BANK_GREEN = listOf("ABC", "PSBC", "RCC", "CBHB", "NJCB")
    @JvmField
    val BANK_ORANGE = listOf("CMBC", "CEB", "CITIC", "SPABANK", "GDB")
    /** School codes and the abbreviation -> code map used when listing campuses. */
    const val moduleMappingList = ""
    const val moduleMappingJson = "{}"

    // ---------- dictionaries: JSON arrays of {name, value} ----------
    const val genderJson = "[{\"name\":\"男\",\"value\":\"1\"},{\"name\":\"女\",\"value\":\"2\"}]"
    const val relationJson = "[{\"name\":\"父亲\",\"value\":\"1\"},{\"name\":\"母亲\",\"value\":\"2\"}," +
            "{\"name\":\"爷爷\",\"value\":\"3\"},{\"name\":\"奶奶\",\"value\":\"4\"}," +
            "{\"name\":\"外公\",\"value\":\"5\"},{\"name\":\"外婆\",\"value\":\"6\"},{\"name\":\"其他\",\"value\":\"7\"}]"
    const val bloodTypeJson = "[{\"name\":\"A型\",\"value\":\"1\"},{\"name\":\"B型\",\"value\":\"2\"}," +
            "{\"name\":\"AB型\",\"value\":\"3\"},{\"name\":\"O型\",\"value\":\"4\"},{\"name\":\"其他\",\"value\":\"5\"}]"
    const val healthStatusJson = "[{\"name\":\"健康\",\"value\":\"1\"},{\"name\":\"良好\",\"value\":\"2\"}," +
            "{\"name\":\"一般\",\"value\":\"3\"},{\"name\":\"较差\",\"value\":\"4\"}]"
    const val educationLevelJson = "[{\"name\":\"小学\",\"value\":\"1\"},{\"name\":\"初中\",\"value\":\"2\"}," +
            "{\"name\":\"高中\",\"value\":\"3\"},{\"name\":\"中专\",\"value\":\"4\"},{\"name\":\"大专\",\"value\":\"5\"}," +
            "{\"name\":\"本科\",\"value\":\"6\"},{\"name\":\"硕士\",\"value\":\"7\"},{\"name\":\"博士\",\"value\":\"8\"}]"
    const val ADDRESS_TYPE = "[{\"name\":\"家庭地址\",\"value\":\"1\"},{\"name\":\"户籍地址\",\"value\":\"2\"}," +
            "{\"name\":\"现居地址\",\"value\":\"3\"},{\"name\":\"其他\",\"value\":\"4\"}]"
}
