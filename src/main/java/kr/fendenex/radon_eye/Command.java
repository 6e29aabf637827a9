/*
 * Defines the integer command codes sent to and read from the device over BLE as named constants
 * with no behaviour. Most are public. The seven DFU and BLEV2 codes are package-private, so only
 * classes in this package can refer to them.
 */
package kr.fendenex.radon_eye;

public class Command {

    /// BLE BLE BLE
    public static final int cmd_MEAS_QUERY                  = 0x050;
    public static final int cmd_BASIC_INFO_QUERY            = 0x010;
    public static final int cmd_BLE_STATUS_QUERY            = 0x051;

    public static final int cmd_BLE_RD200_Date_Time_Set     = 0x0A1;
    public static final int cmd_BLE_RD200_UNIT_Set          = 0x0A2;
    public static final int cmd_BLE_BUZZER_SET              = 0x0A9;
    public static final int cmd_BLE_WARNING_SET             = 0x0AA;
    public static final int cmd_CONFIG_QUERY                = 0x0AC;
    public static final int cmd_OLED_QUERY                  = 0x0AD;
    public static final int cmd_OLED_SET                    = 0x0AE;
    public static final int cmd_BLE_VERSION_QUERY           = 0x0AF;
    public static final int cmd_DISPLAY_CAL_FACTOR_QUERY    = 0x0BD;
    /**
     * Here the set code is one below its query code (0x0BC set, 0x0BD query), as it is for the
     * process-mode pair. The MOD config pair runs the other way (0x0B0 set, 0x0B1 query).
     */
    public static final int cmd_DISPLAY_CAL_FACTOR_SET      = 0x0BC;
    public static final int cmd_PRODUCT_PROCESS_MODE_QUERY  = 0x0C1;
    public static final int cmd_PRODUCT_PROCESS_MODE_SET    = 0x0C0;
    public static final int cmd_MOD_CONIFG_SET              = 0x0B0;
    public static final int cmd_MOD_CONIFG_QUERY            = 0x0B1;
    public static final int cmd_MOD_PROTECTION_RESET        = 0x0B2;
    public static final int cmd_EEPROM_LOG_INFO_QUERY       = 0x0E8;
    public static final int cmd_EEPROM_LONG_DATA_CLEAR      = 0x0E0;
    public static final int cmd_EEPROM_LOG_DATA_SEND        = 0x0E9;
    public static final int cmd_SN_QUERY                    = 0x0A4;
    public static final int cmd_SN_Set                      = 0x0A3;
    public static final int cmd_VIB_LEVEL                   = 0x0A6;
    /**
     * Has the same value, 0x0A6, as cmd_VIB_LEVEL, so the two names denote one code and cannot
     * both appear as case labels in a single switch.
     */
    public static final int cmd_SN_TYPE_QUERY               = 0x0A6;
    public static final int cmd_SN_TYPE_SET                 = 0x0A5;
    public static final int cmd_MODEL_NAME_SET              = 0x0A7;
    public static final int cmd_MODEL_NAME_RETURN           = 0x0A8;
    public static final int cmd_MOD_PROTECTION_QUERY        = 0x0B4;
    /**
     * The RETURN code is one below its QUERY code, matching the MODEL_NAME pair's set/return
     * ordering only by adjacency.
     */
    public static final int cmd_MOD_PROTECTION_RETURN       = 0x0B3;

    /**
     * Without a modifier these are visible only inside this package.
     */
    static final int cmd_DFU_READY                   = 0x046;
    static final int cmd_DFU_SEND                    = 0x047;
    static final int cmd_DFU_DONE                    = 0x049;
    static final int cmd_DFU_OK                      = 0x048;
    static final int cmd_BLEV2_QUERY_ALL             = 0x040;
    static final int cmd_BLEV2_LOG_SEND              = 0x041;
    static final int cmd_DFU_START                   = 0x045;
}
