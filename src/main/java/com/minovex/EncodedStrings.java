/*
 * Holds six string constants. Each is produced at class initialization by an anonymous Object
 * whose toString fills a byte array and converts it with new String(byte[]). Every byte is taken
 * from a 32-bit int shifted right without sign. The fields initialize in textual order the first
 * time the class is used. Their initializers are method calls, not constant expressions, so the
 * compiler cannot inline them into callers. App reads encodedThird when it sets up crash
 * reporting.
 */
package com.minovex;

public final class EncodedStrings {
    /**
     * toString is called once, immediately, and only its String result is kept; the anonymous
     * object itself becomes unreachable.
     */
    public static final String encodedFirst = new Object() {
        // Scratch variable that each step overwrites before use; it holds only the most recent
        // int.
        int value;

        public String toString() {
            // The array size must equal the highest index written plus one. A smaller size throws
            // ArrayIndexOutOfBoundsException during class initialization, which shows up as
            // ExceptionInInitializerError on first use of the class. A larger size leaves zero
            // bytes at the end.
            byte[] buf = new byte[34];
            value = -1270046624;
            // Each step assigns value, then stores (byte)(value >>> shift). The unsigned shift
            // fills from the left with zeros, and the cast keeps only the low 8 bits. For example,
            // value -1 with shift 24 shifts to 255, which the cast turns into -1.
            buf[0] = (byte) (value >>> 23);
            value = -734574359;
            buf[1] = (byte) (value >>> 1);
            value = 1939952293;
            buf[2] = (byte) (value >>> 19);
            value = 1374798747;
            buf[3] = (byte) (value >>> 10);
            value = -1164107978;
            buf[4] = (byte) (value >>> 15);
            value = -1570830904;
            buf[5] = (byte) (value >>> 17);
            value = 150215871;
            buf[6] = (byte) (value >>> 2);
            value = -143797670;
            buf[7] = (byte) (value >>> 16);
            value = -40270647;
            buf[8] = (byte) (value >>> 10);
            value = 1118571428;
            // value is reassigned before every store, so each assignment-and-shift pair affects
            // only its own index. One byte can be changed without touching the others.
            buf[9] = (byte) (value >>> 3);
            value = -492596743;
            buf[10] = (byte) (value >>> 11);
            value = 1516910194;
            buf[11] = (byte) (value >>> 22);
            value = 1961963642;
            buf[12] = (byte) (value >>> 17);
            value = -880139530;
            buf[13] = (byte) (value >>> 22);
            value = -476155704;
            buf[14] = (byte) (value >>> 1);
            value = -357507776;
            buf[15] = (byte) (value >>> 15);
            value = 1177867038;
            buf[16] = (byte) (value >>> 9);
            value = 820874051;
            buf[17] = (byte) (value >>> 13);
            value = -1938215095;
            buf[18] = (byte) (value >>> 16);
            value = -1749760012;
            buf[19] = (byte) (value >>> 15);
            value = 2061069949;
            buf[20] = (byte) (value >>> 8);
            value = -1004098108;
            buf[21] = (byte) (value >>> 5);
            value = -781208548;
            buf[22] = (byte) (value >>> 16);
            value = 474599897;
            buf[23] = (byte) (value >>> 2);
            value = -1902622508;
            buf[24] = (byte) (value >>> 14);
            value = -145932168;
            buf[25] = (byte) (value >>> 20);
            value = 900005977;
            buf[26] = (byte) (value >>> 18);
            value = 1389981678;
            buf[27] = (byte) (value >>> 8);
            value = -1577259564;
            buf[28] = (byte) (value >>> 5);
            value = 1098297263;
            buf[29] = (byte) (value >>> 19);
            value = -1034919270;
            buf[30] = (byte) (value >>> 8);
            value = -1869177545;
            buf[31] = (byte) (value >>> 12);
            value = 620099233;
            buf[32] = (byte) (value >>> 17);
            value = 1137042128;
            buf[33] = (byte) (value >>> 13);
            // new String(byte[]) decodes with the platform's default charset. The character count
            // can differ from 34 when bytes form multi-byte sequences or invalid input is
            // replaced.
            return new String(buf);
        }
    }.toString();

    /**
     * Built the same way as encodedFirst, from 60 bytes.
     */
    public static final String encodedSecond = new Object() {
        int value;

        public String toString() {
            // Indices 0 through 59 are each written exactly once, in order, so no zero padding
            // remains.
            byte[] buf = new byte[60];
            value = -462732658;
            buf[0] = (byte) (value >>> 11);
            value = 1960773688;
            buf[1] = (byte) (value >>> 24);
            value = -665917026;
            buf[2] = (byte) (value >>> 9);
            value = 703115489;
            buf[3] = (byte) (value >>> 1);
            value = 88140661;
            buf[4] = (byte) (value >>> 10);
            value = -631778564;
            buf[5] = (byte) (value >>> 4);
            value = 1562887263;
            buf[6] = (byte) (value >>> 1);
            value = -1051997772;
            buf[7] = (byte) (value >>> 2);
            value = 370327248;
            buf[8] = (byte) (value >>> 20);
            value = 1483925884;
            buf[9] = (byte) (value >>> 9);
            value = -1506403184;
            buf[10] = (byte) (value >>> 6);
            value = -2060020157;
            buf[11] = (byte) (value >>> 12);
            value = 1010687028;
            buf[12] = (byte) (value >>> 23);
            value = -1470307204;
            buf[13] = (byte) (value >>> 17);
            value = -74767693;
            buf[14] = (byte) (value >>> 11);
            value = 1176102709;
            buf[15] = (byte) (value >>> 20);
            value = -748997463;
            buf[16] = (byte) (value >>> 7);
            value = -1767843561;
            buf[17] = (byte) (value >>> 9);
            value = -801325232;
            buf[18] = (byte) (value >>> 15);
            value = -2113850186;
            buf[19] = (byte) (value >>> 7);
            value = -1915280467;
            buf[20] = (byte) (value >>> 21);
            value = -1448710614;
            buf[21] = (byte) (value >>> 8);
            value = -1194070548;
            buf[22] = (byte) (value >>> 5);
            value = 1791453150;
            buf[23] = (byte) (value >>> 12);
            value = -1508362066;
            buf[24] = (byte) (value >>> 20);
            value = -293415257;
            buf[25] = (byte) (value >>> 21);
            value = -1759871998;
            buf[26] = (byte) (value >>> 14);
            value = -1376592616;
            buf[27] = (byte) (value >>> 21);
            value = 844863123;
            buf[28] = (byte) (value >>> 14);
            value = -378451436;
            buf[29] = (byte) (value >>> 19);
            value = -1240571262;
            buf[30] = (byte) (value >>> 8);
            value = 1293983395;
            buf[31] = (byte) (value >>> 21);
            value = 2045342644;
            buf[32] = (byte) (value >>> 18);
            value = -174188663;
            buf[33] = (byte) (value >>> 7);
            value = -496471627;
            buf[34] = (byte) (value >>> 2);
            value = -1129080444;
            buf[35] = (byte) (value >>> 2);
            value = 1726610653;
            buf[36] = (byte) (value >>> 17);
            value = -2139996234;
            buf[37] = (byte) (value >>> 16);
            value = -120772710;
            buf[38] = (byte) (value >>> 13);
            value = 1517025154;
            buf[39] = (byte) (value >>> 4);
            value = -487378992;
            buf[40] = (byte) (value >>> 20);
            value = 1623498138;
            buf[41] = (byte) (value >>> 6);
            value = 53424948;
            buf[42] = (byte) (value >>> 4);
            value = 586899353;
            buf[43] = (byte) (value >>> 20);
            value = -357289793;
            buf[44] = (byte) (value >>> 7);
            value = -229583315;
            buf[45] = (byte) (value >>> 4);
            value = -1094234342;
            buf[46] = (byte) (value >>> 12);
            value = 425794808;
            buf[47] = (byte) (value >>> 22);
            value = -1494782506;
            buf[48] = (byte) (value >>> 17);
            value = -933427721;
            buf[49] = (byte) (value >>> 14);
            value = 1363344126;
            buf[50] = (byte) (value >>> 12);
            value = 434827987;
            buf[51] = (byte) (value >>> 22);
            value = 1623955375;
            buf[52] = (byte) (value >>> 17);
            value = 61319766;
            buf[53] = (byte) (value >>> 19);
            value = 283567815;
            buf[54] = (byte) (value >>> 22);
            value = 1542716641;
            buf[55] = (byte) (value >>> 22);
            value = -1906984485;
            buf[56] = (byte) (value >>> 10);
            value = -384335051;
            buf[57] = (byte) (value >>> 3);
            value = 676426575;
            buf[58] = (byte) (value >>> 3);
            value = 1750850031;
            buf[59] = (byte) (value >>> 6);
            // Computed once at class initialization; every read of encodedSecond returns this same
            // String instance.
            return new String(buf);
        }
    }.toString();

    /**
     * Ten bytes long, the shortest table with any steps. App passes this value to
     * CrashReporter.init.
     */
    public static final String encodedThird = new Object() {
        int value;

        public String toString() {
            byte[] buf = new byte[10];
            value = -54265464;
            buf[0] = (byte) (value >>> 3);
            value = -1129948447;
            buf[1] = (byte) (value >>> 12);
            value = 749690476;
            buf[2] = (byte) (value >>> 1);
            value = -1704256846;
            buf[3] = (byte) (value >>> 11);
            value = 262374236;
            buf[4] = (byte) (value >>> 4);
            value = 303653364;
            buf[5] = (byte) (value >>> 8);
            value = 1830426806;
            buf[6] = (byte) (value >>> 7);
            value = 1489884692;
            buf[7] = (byte) (value >>> 14);
            value = 1930244199;
            buf[8] = (byte) (value >>> 8);
            value = -1043449922;
            buf[9] = (byte) (value >>> 14);
            // Uses the same default-charset conversion as the other fields, so its length in chars
            // depends on how those 10 bytes decode.
            return new String(buf);
        }
    }.toString();

    /**
     * No value field is declared, because there are no shift steps to hold a value for.
     */
    public static final String encodedFourth = new Object() {
        public String toString() {
            // A zero-length array leaves nothing to fill before conversion.
            byte[] buf = new byte[0];
            return new String(buf);
        }
    }.toString();

    /**
     * Same per-byte pattern as the fields above, over 33 bytes.
     */
    public static final String encodedFifth = new Object() {
        int value;

        public String toString() {
            byte[] buf = new byte[33];
            value = 1758533167;
            // A shift of 24 leaves only the top 8 bits of value, so the cast keeps exactly those
            // bits and nothing is lost.
            buf[0] = (byte) (value >>> 24);
            value = 1950774124;
            buf[1] = (byte) (value >>> 24);
            value = 1451550803;
            buf[2] = (byte) (value >>> 9);
            value = -2094129228;
            buf[3] = (byte) (value >>> 13);
            value = -573796968;
            buf[4] = (byte) (value >>> 18);
            value = -25829280;
            buf[5] = (byte) (value >>> 17);
            value = 1037663352;
            buf[6] = (byte) (value >>> 11);
            value = 427340232;
            buf[7] = (byte) (value >>> 19);
            value = -856179441;
            buf[8] = (byte) (value >>> 21);
            value = 1430707899;
            buf[9] = (byte) (value >>> 9);
            value = -1524401808;
            buf[10] = (byte) (value >>> 3);
            value = -1105447025;
            buf[11] = (byte) (value >>> 7);
            value = -1379856132;
            buf[12] = (byte) (value >>> 21);
            value = -1741495687;
            buf[13] = (byte) (value >>> 15);
            value = 756737728;
            buf[14] = (byte) (value >>> 4);
            value = -1231645154;
            buf[15] = (byte) (value >>> 12);
            value = 1845746814;
            buf[16] = (byte) (value >>> 24);
            value = 1811374953;
            buf[17] = (byte) (value >>> 24);
            value = -908923040;
            buf[18] = (byte) (value >>> 12);
            value = 270237087;
            buf[19] = (byte) (value >>> 14);
            value = 1012071209;
            buf[20] = (byte) (value >>> 3);
            value = 1412185279;
            buf[21] = (byte) (value >>> 2);
            value = -696637875;
            buf[22] = (byte) (value >>> 4);
            value = -1954250290;
            buf[23] = (byte) (value >>> 12);
            value = -578510014;
            buf[24] = (byte) (value >>> 9);
            value = 1102273603;
            buf[25] = (byte) (value >>> 11);
            value = 1273702487;
            buf[26] = (byte) (value >>> 22);
            value = -1155783809;
            buf[27] = (byte) (value >>> 14);
            value = -1104796475;
            buf[28] = (byte) (value >>> 12);
            value = 1305610608;
            buf[29] = (byte) (value >>> 21);
            value = 672845108;
            buf[30] = (byte) (value >>> 5);
            value = -1512327274;
            buf[31] = (byte) (value >>> 7);
            value = -1461318816;
            buf[32] = (byte) (value >>> 17);
            // Only each index receiving its byte matters here, not the order in which the steps
            // run.
            return new String(buf);
        }
    }.toString();

    /**
     * Last constant, built from 36 bytes like the others.
     */
    public static final String encodedSixth = new Object() {
        int value;

        public String toString() {
            // Every index from 0 to 35 is assigned before conversion, so the array has no unused
            // tail.
            byte[] buf = new byte[36];
            value = -1053551789;
            buf[0] = (byte) (value >>> 15);
            value = 2133709677;
            buf[1] = (byte) (value >>> 10);
            value = 1866135362;
            buf[2] = (byte) (value >>> 4);
            value = 1106234240;
            buf[3] = (byte) (value >>> 3);
            value = 1249130114;
            buf[4] = (byte) (value >>> 17);
            value = -792910316;
            buf[5] = (byte) (value >>> 18);
            value = -873419842;
            buf[6] = (byte) (value >>> 22);
            value = 913168142;
            buf[7] = (byte) (value >>> 4);
            value = 1437566480;
            buf[8] = (byte) (value >>> 4);
            value = 95459960;
            buf[9] = (byte) (value >>> 6);
            value = -989564707;
            buf[10] = (byte) (value >>> 1);
            value = 7615631;
            buf[11] = (byte) (value >>> 16);
            value = 1989719100;
            buf[12] = (byte) (value >>> 10);
            value = 1045485658;
            buf[13] = (byte) (value >>> 6);
            value = 1127743530;
            buf[14] = (byte) (value >>> 15);
            value = 1758719486;
            buf[15] = (byte) (value >>> 17);
            value = 1258329916;
            buf[16] = (byte) (value >>> 7);
            value = -798193136;
            buf[17] = (byte) (value >>> 13);
            value = 1370239187;
            buf[18] = (byte) (value >>> 13);
            value = 723512140;
            buf[19] = (byte) (value >>> 3);
            value = -968773576;
            buf[20] = (byte) (value >>> 10);
            value = 46447748;
            buf[21] = (byte) (value >>> 7);
            value = 225290192;
            buf[22] = (byte) (value >>> 10);
            value = -1984653589;
            buf[23] = (byte) (value >>> 4);
            value = -802868362;
            buf[24] = (byte) (value >>> 3);
            value = -1581382989;
            buf[25] = (byte) (value >>> 18);
            value = 991975080;
            buf[26] = (byte) (value >>> 23);
            value = 830979492;
            buf[27] = (byte) (value >>> 18);
            value = -2086384499;
            buf[28] = (byte) (value >>> 19);
            value = 1087465967;
            buf[29] = (byte) (value >>> 8);
            value = -1632129771;
            buf[30] = (byte) (value >>> 15);
            value = -1243007182;
            buf[31] = (byte) (value >>> 7);
            value = -1999924230;
            buf[32] = (byte) (value >>> 14);
            value = -1495956714;
            buf[33] = (byte) (value >>> 3);
            value = -1650890362;
            buf[34] = (byte) (value >>> 8);
            value = -442336699;
            buf[35] = (byte) (value >>> 8);
            // Class initialization finishes once this returns. An exception in any of these
            // toString bodies would leave the whole class uninitialized, and every field with it.
            return new String(buf);
        }
    }.toString();
}
