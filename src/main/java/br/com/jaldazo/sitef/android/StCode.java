package br.com.jaldazo.sitef.android;

/**
 * Status codes of the pin pad library, as written in the three status digits of each response
 * frame. PP_PROCESSING and PP_NOTIFY only pass between the library and the driver: a command still
 * running, and a message to be shown while it runs.
 */
enum StCode {
    /**
     * The numbers are the library's own and have gaps, such as 23 to 29. Use code(), never
     * ordinal(), across the library boundary, and never renumber.
     */
    ST_OK(0),
    PP_PROCESSING(1),
    PP_NOTIFY(2),
    ST_NOSEC(3),
    ST_F1(4),
    ST_F2(5),
    ST_F3(6),
    ST_F4(7),
    ST_BACKSP(8),
    ST_ERRPKTSEC(9),
    ST_INVCALL(10),
    ST_INVPARM(11),
    ST_TIMEOUT(12),
    ST_CANCEL(13),
    ST_ALREADYOPEN(14),
    ST_NOTOPEN(15),
    ST_EXECERR(16),
    ST_INVMODEL(17),
    ST_NOFUNC(18),
    ST_MANDAT(19),
    ST_TABVERDIF(20),
    ST_TABERR(21),
    ST_NOAPPLIC(22),
    ST_PORTERR(30),
    ST_COMMERR(31),
    /**
     * valueOf(int) also returns this for any code not listed here.
     */
    ST_UNKNOWNSTAT(32),
    ST_RSPERR(33),
    ST_COMMTOUT(34),
    ST_INTERR(40),
    ST_MCDATAERR(41),
    ST_ERRKEY(42),
    ST_NOCARD(43),
    ST_PINBUSY(44),
    ST_RSPOVRFL(45),
    ST_ERRCRYPT(46),
    ST_SAMERR(50),
    ST_NOSAM(51),
    ST_SAMINV(52),
    ST_DUMBCARD(60),
    ST_ERRCARD(61),
    ST_CARDINVALID(62),
    ST_CARDBLOCKED(63),
    ST_CARDNAUTH(64),
    ST_CARDEXPIRED(65),
    ST_CARDERRSTRUCT(66),
    ST_CARDINVALIDAT(67),
    ST_CARDPROBLEMS(68),
    ST_CARDINVDATA(69),
    ST_CARDAPPNAV(70),
    ST_CARDAPPNAUT(71),
    ST_NOBALANCE(72),
    ST_LIMITEXC(73),
    ST_CARDNOTEFFECT(74),
    ST_VCINVCURR(75),
    ST_ERRFALLBACK(76),
    ST_CTLSSMULTIPLE(80),
    ST_CTLSSCOMMERR(81),
    ST_CTLSSINVALIDAT(82),
    ST_CTLSSPROBLEMS(83),
    ST_CTLSSAPPNAV(84),
    ST_CTLSSAPPNAUT(85);

    private final int code;

    StCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * The status with the given code; a code the library does not define is an unknown status
     * (ST_UNKNOWNSTAT).
     */
    public static StCode valueOf(int code) {
        // values() copies the array on each call, and the search is linear over about 60 entries.
        for (StCode st : values()) {
            if (st.code == code) {
                return st;
            }
        }
        return ST_UNKNOWNSTAT;
    }
}
