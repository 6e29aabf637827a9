/*
 * Holds the app's device state in one Serializable object, split into groups: flags, measurement
 * values, status, product settings, configuration and log-transfer data. The constructor creates
 * one instance of each group, so callers can reach fields such as buffer.Config.modelName without
 * null checks. All groups except _LogData are inner classes. Each of them keeps a reference to its
 * enclosing DataBuffer, so serializing a group also serializes the whole buffer.
 */
package kr.fendenex.radon_eye;

import java.io.Serializable;

public final class DataBuffer implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 21L;

    int  BLE_State;
    /**
     * Being non-static, this class and the next four can only be created through a DataBuffer
     * instance, as the constructor does.
     */
    public class _Flag implements Serializable {
        boolean unitSet = false;
        boolean alarmSet = false;
        boolean espVersion = false;
        boolean snSet = false;
        boolean flagMeasQuery = false;
        boolean flagPopUpView = false;
    }
    public class _MeasData implements Serializable {
        int     PulseCount;
        int     PulseCount_10min;
        float   dayValue;
        public int     hourValue;
        public float   peakValue;
        float   readValue;
        float   monthValue;
    }
    public class _Status implements Serializable {
        int     DeviceStatus;
        int     VibStatus;
        int     DC_Value;
        int     ProcTime;
    }
    public class _Product implements Serializable {
        boolean setFlag = false;
        int onOff;
        int Bq;
        int timeHour;
    }

    public class _Config implements Serializable {
        String  mBarcodeSN;
        int     mOerationStatus;
        int     mProtectionStatus;
        
        float   SendAlarmValue = 0.0f;
        float   RecAlarmValue   = 0.0f;
        int     SendUnit;
        int     RecUnit;
        int     OldUnit;
        int     SendAlramStatus;
        int     RecAlramStatus;
        int     SendAlramInterval;
        int     RecAlramInterval;
        int     Rec_OLED_value;
        int     Send_OLED_value;
        String  Send_SN_Date;
        String  Send_SN_SN;
        String  Rec_SN_Date;
        String  Rec_SN_SN;
        int     Rec_SN_Date_Int;

        /**
         * Sent and received calibration factors both start at 0.5f, and the D variants start at
         * 1.05f, so a read before any exchange sees these defaults rather than zero.
         */
        float SendCalibrationFactor = 0.5f;
        float RecCalibrationFactor  = 0.5f;
        boolean RecCalibrationFactor_Flag = false;

        int MOD_Send_DeviceType;
        int MOD_Send_SN_Date;
        int MOD_Send_SN_SN;

        int MOD_Rec_DeviceType;
        int MOD_Rec_SN_Date;
        int MOD_Rec_SN_SN;
        int SendCnt = 0;
        int modConfigQueryCheckCnt = 0;
        boolean RecModConfig_Flag  = false;
        String  bleFW_Version;
        /// SNType
        String Send_SN_Type;
        String Rec_SN_Type = "";
        /// Model Name
        String Send_Model_Name;
        /**
         * Both model-name fields default to "RD200" until a different value is stored.
         */
        String Rec_Model_Name = "RD200";
        String modelName =  "RD200";
        int fwStatus;
        float moduleFactor;
        ///FW Version Function
        boolean flagVersionCheck = false;
        boolean Correction_Factor = false;

        float Send_D_CalibrationFactor = 1.05f;
        float Rec_D_CalibrationFactor = 1.05f;

        float factor = 0.5f;
    }
    /**
     * Static nested, so it can be built without a DataBuffer and serializes without dragging an
     * outer instance along.
     */
    public static class _LogData implements Serializable {
        int     DataNo;
        int     LogRecByte;
        int     LogRecByte_Old;
        int     LogDataRecCnt;
        int     RecByteSize;
        int     RecPacketSize;
        int     Cal_CheckSum;
        int     recCheckSum;// received checksum
        float   RecBytePercent;
        /**
         * Not allocated by the constructor; it stays null until assigned.
         */
        float[] Value;
        byte[]  LogRawData;
        boolean flagStart = false;

        ///esp log
        boolean flagEspLogStart = false;
        public _LogData() {
            // Fixed capacity of 20000 bytes, allocated up front; writing raw log bytes past that
            // index throws ArrayIndexOutOfBoundsException.
            LogRawData = new byte[20000];
        }

    }
    public _Flag        Flag;
    boolean InitFlag;
    boolean InitFirstRecCMDFlag;
    boolean[] InitRecCMDFlag;
    boolean BasicData_Query_Status;
    boolean Rec_Data_Flog;
    boolean dfuVersion;
    public boolean FileActivtiyView;
    boolean newVersion;
    public _MeasData    MeasData;
    public _Status      Status;
    public _Product     Product;
    public _Config     Config;
    public _LogData    LogData;
    String  Name;
    String  Mac;
    String Unit_str;
    String Unit_LPoint;
    String Unit_MPoint;
    String Unit_Point;
    int fwVersion;
    /// BLE V2
    boolean engMode;

    boolean UserSet;
    boolean Protection_Clear_Check;


    public DataBuffer() {
        FileActivtiyView = false;
        InitFlag = false;
        InitFirstRecCMDFlag = false;
        // Six entries, all false at start.
        InitRecCMDFlag = new boolean[6];
        BasicData_Query_Status = false;
        Rec_Data_Flog = false;
        dfuVersion = false;
        newVersion = false;
        UserSet = false;
        Protection_Clear_Check = false;

        // Each group is created here, so none of the public group fields is null after
        // construction.
        Flag = new _Flag();
        MeasData = new _MeasData();
        Status = new _Status();
        Product = new _Product();
        Config = new _Config();
        LogData = new _LogData();
    }
}
