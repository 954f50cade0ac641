package br.com.jaldazo.sitef.android;

/**
 * A pin pad library with the shared library's calls. Each call returns a status code (StCode).
 * The PP_Start* calls start a blocking command, which is then polled with the matching call while
 * it answers PP_PROCESSING. The first StringBuffer argument receives the command's output; the
 * second one of the polls is an auxiliary buffer handed to the library.
 */
interface IPPCompLib {
    int PP_Open();

    int PP_Close(String psIdleMsg);

    int PP_Abort();

    int PP_GetInfo(String psInput, StringBuffer psOutput);

    int PP_Display(String psMsg);

    int PP_DisplayEx(String psMsg);

    /**
     * PP_GetKey polls this command until it no longer answers PP_PROCESSING.
     */
    int PP_StartGetKey();

    int PP_GetKey();

    /**
     * PP_GetPIN polls this command; psExtra is the auxiliary buffer.
     */
    int PP_StartGetPIN(String psInput);

    int PP_GetPIN(StringBuffer psOutput, StringBuffer psExtra);

    int PP_StartCheckEvent(String psInput);

    int PP_CheckEvent(StringBuffer psOutput);

    int PP_StartRemoveCard(String psInput);

    int PP_RemoveCard(StringBuffer psCancel);

    /**
     * PP_GetCard polls this command. PP_ResumeGetCard takes no buffer.
     */
    int PP_StartGetCard(String psInput);

    int PP_GetCard(StringBuffer psOutput, StringBuffer psCancel);

    int PP_ResumeGetCard();

    /**
     * PP_GoOnChip polls this command. PP_FinishChip is neither started nor polled.
     */
    int PP_StartGoOnChip(String psValor, String psAidList, String psTagsList);

    int PP_GoOnChip(StringBuffer psOutput, StringBuffer psCancel);

    int PP_FinishChip(String szStatus, String szScriptRes, StringBuffer pszCardBuffer);

    int PP_ChangeParameter(String psInput);

    int PP_EncryptBuffer(String psInput, StringBuffer psOutput);

    int PP_DefineWKPAN(String psInput, StringBuffer psOutput);

    int PP_TableLoadInit(String psInput);

    int PP_TableLoadRec(String psInput);

    int PP_TableLoadEnd();

    int PP_GetTimeStamp(String psType, StringBuffer psOutput);

    int PP_GetDUKPT(String psId, StringBuffer psOutput);

    /**
     * PP_GenericCmd polls this command, with psCancel as its auxiliary buffer.
     */
    int PP_StartGenericCmd(String psInput);

    int PP_GenericCmd(StringBuffer psOutput, StringBuffer psCancel);

    /**
     * PP_ChipDirect polls this command with one output buffer only.
     */
    int PP_StartChipDirect(String psCommand);

    int PP_ChipDirect(StringBuffer psOutput);
}
