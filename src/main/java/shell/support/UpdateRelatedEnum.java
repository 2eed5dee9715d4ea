package shell.support;

/**
 * The results of the engine's version checks; typeCode is the number the engine returns.
 */
public enum UpdateRelatedEnum {
    RESULT_FAILURE(-1),
    RESULT_DOWNLOAD_FILE_FAILURE(-2),
    UPDATE_NONE(0),
    UPDATE_CODE(1),
    UPDATE_RES(2),
    UPDATE_PACKAGE(3),
    UPDATE_PACKAGE_GOTOURL(4);

    public final int typeCode;

    UpdateRelatedEnum(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * A number the engine does not define counts as a failed check.
     */
    public static UpdateRelatedEnum getType(int typeCode) {
        for (UpdateRelatedEnum type : values()) {
            if (type.typeCode == typeCode) {
                return type;
            }
        }
        return RESULT_FAILURE;
    }
}
