package com.obvetix.catchme.catchme_common.constants;

/**
 * Operation identifiers
 */
public class OperationIds {
    /**
     * These are compile-time constants copied into callers, so changing a value needs every user
     * recompiled. Each value must also stay unique.
     */
    public static final String OPE_ADD_PATIENT = "OPE_ADD_PATIENT";
    public static final String OPE_ADD_CONSULTATION = "OPE_ADD_CONSULTATION";
    public static final String OPE_EDIT_DONE = "OPE_EDIT_DONE";
    public static final String OPE_SYNC_WITH_CLOUD="OPE_SYNC_WITH_CLOUD";

    /**
     * Operation id for flipping a PDF
     */
    public static final String OPE_FLIP_PDF = "OPE_FLIP_PDF";

    /**
     * operation id for sharing PDF to other apps
     */
    public static final String OPE_SHARE_PDF = "OPE_SHARE_PDF";

    /**
     * Operation id for expand/collapse
     */
    public static final String OPE_EXPAND_COPPASE = "OPE_EXPAND_COPPASE";

}
