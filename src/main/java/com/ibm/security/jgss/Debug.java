package com.ibm.security.jgss;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.PropertyResource;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * This is a general debug class that handles different debugging categories.
 * <br> <p>
 * The enabled categories are read from a debug options property, fetched
 * through a privileged action when the class is loaded, or are supplied as a
 * <code>BitSet</code> to the constructor. Output is written to stdout,
 * prefixed with the category name and the name of the current thread.
 * </p><br><p>
 * Example of entering debugging output:
 * <br> <p>
 * <blockquote>
 * <code>if (debug.on(Debug.OPTS_CAT_CONTEXT))</code>
 *     <blockquote>
 *     <code>debug.out(Debug.OPTS_CAT_CONTEXT, "context established");</code>
 *     </blockquote>
 * </blockquote>
 * </p><br><p>
 * When the property cannot be read, the <i>application</i> category is
 * enabled. Option names are matched without regard to case.
 * </p>
 */

public class Debug {
    /**
     * The value of the debug options property, or <i>null</i> if it could
     * not be read.
     */
    static private String debugProperty;

    /**
     * This enables the output of every category.
     */
    public static final int OPTS_ALL     = 1;  // display all debug tags

    /**
     * This turns off all debugging output.
     */
    public static final int OPTS_OFF     = 2;  // do not display debug tags

    /**
     * Category for application debugging output.
     */
    public static final int OPTS_CAT_APPLICATION=3;

    /**
     * Category for context debugging output.
     */
    public static final int OPTS_CAT_CONTEXT=4;

    /**
     * Category for credential debugging output.
     */
    public static final int OPTS_CAT_CREDENTIAL=5;

    /**
     * Category for marshalling debugging output.
     */
    public static final int OPTS_CAT_MARSHAL=6;

    /**
     * Category for mic debugging output.
     */
    public static final int OPTS_CAT_MIC=7;

    /**
     * Category for provider debugging output.
     */
    public static final int OPTS_CAT_PROVIDER=8;

    /**
     * Category for wrap debugging output.
     */
    public static final int OPTS_CAT_WRAP=9;

    /**
     * Category for unmarshalling debugging output.
     */
    public static final int OPTS_CAT_UNMARSHAL=10;

    /**
     * Category for <i>quality of protection (QOP)</i> debugging output.
     */
    public static final int OPTS_CAT_QOP=11;

    /**
     * This defines the number of bits that this class uses to determine the
     * categories to display.
     */
    private final int categoryCount=12;

    /**
     * This is an instance field of the <code>BitSet</code> class to save
     * the various debugging tags that are turned on/off.
     */
    private BitSet enabledOptions = new BitSet(categoryCount);

    /**
     * This is an instance field of the
     * <code>com.ibm.misc.HexDumpEncoder</code> class to encode the given
     * bytes for display as hex values in the debug output.
     */
    private HexDumpEncoder hexEncoder = new HexDumpEncoder();

    /**
     * <p>
     * This constructor is used to set up the categories of the debugging
     * topics to be displayed; it parses the debug options property in order
     * to turn on the appropriate BitSet flags.
     */
    public Debug(){
        try {
            parseProperty();
        } catch (Exception e) {
            System.out.println(stringTable[4] + e.toString());
            enabledOptions = new BitSet(categoryCount);
        }
    }

    /**
     * This constructor is used when the BitSet object is passed from a
     * class to set up the categories of the debugging topics to be
     * displayed. When it is <i>null</i>, the debug options property is parsed.
     *
     * @param b1 a bit set that defines the categories of debugging requested
     */
    public Debug(BitSet b1){
        try {
            if(b1 == null) {
                parseProperty();
            } else {
                enabledOptions = b1;
            }
        } catch (Exception e) {
            System.out.println(stringTable[1] + e.toString());
            new BitSet(categoryCount);
        }
    }

    /**
     * This method sends the given string to output, provided the
     * debugging category is turned on.
     *
     * @param category the category for the debugging
     * @param s a string to represent in the debug output
     */
    public void out(int category, String s){

        String currentThreadName;
        currentThreadName = Thread.currentThread().getName();

        if(category != OPTS_ALL && category != OPTS_OFF) {
        try {
            if(on(category)) {
                System.out.println(categoryNames[category] + " " +
                        ((s.indexOf(currentThreadName) > 0) ? "" : currentThreadName)  +
                        " " + s);
                System.out.flush();
            }
        } catch (Exception e1) {
            System.out.println(stringTable[2] + e1.toString());
            enabledOptions = new BitSet(categoryCount);
        }
        }
    }

    /**
     * This method encodes a byte array into a hex string, then sends the
     * hex string to output, provided the debugging category is turned on.
     *
     * @param category the category for the debugging
     * @param b the byte array to represent in the debug output
     */
    public void out(int category, byte [] b){
        String currentThreadName = Thread.currentThread().getName();
        try {
            if(category != OPTS_ALL && category != OPTS_OFF) {
                if(on(category)) {
                    if(b != null) {
                        String h = hexEncoder.encodeBuffer(b);
                        System.out.println(categoryNames[category] + " " +
                                                currentThreadName + " " + h);
                        System.out.flush();
                    } else {
                        System.out.println(categoryNames[category]+stringTable[3]);
                        System.out.flush();
                    }
                }
            }
        } catch (Throwable t) {
            enabledOptions = new BitSet(categoryCount);
        }
    }

    void logBytes(int category, byte outBytes[], String direction) {
        out(category, outBytes);
    }

    /**
     * This method states whether any debugging category is enabled.
     *
     * @return <b>true</b> if <code>OPTS_ALL</code> or any of the
     * <code>OPTS_CAT_</code> categories is set; <b>false</b> otherwise
     */
    public boolean on(){
        return (enabledOptions.get(OPTS_ALL) ||
                enabledOptions.get(OPTS_CAT_APPLICATION)||
                enabledOptions.get(OPTS_CAT_CONTEXT) ||
                enabledOptions.get(OPTS_CAT_CREDENTIAL) ||
                enabledOptions.get(OPTS_CAT_MARSHAL) ||
                enabledOptions.get(OPTS_CAT_MIC) ||
                enabledOptions.get(OPTS_CAT_PROVIDER) ||
                enabledOptions.get(OPTS_CAT_WRAP) ||
                enabledOptions.get(OPTS_CAT_UNMARSHAL) ||
                enabledOptions.get(OPTS_CAT_QOP)
               );
    }

    /**
     * This method states whether output for a particular category is
     * enabled, either by its own bit or by <code>OPTS_ALL</code>.
     *
     * @param i the category for the debugging
     * @return <b>true</b> indicates that the category is enabled; <b>false</b>
     * indicates that it is not
     */
    public boolean on(int i) {
        return enabledOptions.get(i) || enabledOptions.get(OPTS_ALL);
    }

    /**
     * This method sets the category of output to be displayed.
     * Setting <code>OPTS_OFF</code> clears all categories.
     *
     * @param i the category for the debugging
     */
    public void set(int i){
        if(i == 2) {
            enabledOptions = new BitSet(categoryCount);
        } else {
        enabledOptions.set(i);
        }
    }

    /**
     * This method unsets the category of output to be displayed.
     * Unsetting <code>OPTS_ALL</code> clears all categories.
     *
     * @param i the category for the debugging
     */
    public void unset(int i){

        if(i == OPTS_OFF) {
            return ;
        } else if(i == OPTS_ALL) {
            enabledOptions = new BitSet(categoryCount);
        } else {
        enabledOptions.clear(i);
        }
    }

    /**
     * This method indicates the options set for the current display.
     *
     * @return options set for the debugging category
     */
    @Override
    public String toString(){

        String optsStr = "";
        optsStr = this.getClass().getName() + "";

        if(enabledOptions.get(OPTS_ALL)) {
            PropertyResource bundle = PropertyResource.getGeneralInstance();
            return (optsStr +  bundle.getString(stringTable[9])+ "");
        } else if(!on()) {
            PropertyResource bundle1 = PropertyResource.getGeneralInstance();
            return(optsStr + bundle1.getString(stringTable[12])+ "");
        } else {
            if(enabledOptions.get(OPTS_CAT_APPLICATION)) {
                optsStr = optsStr + stringTable[5];
            }
            if(enabledOptions.get(OPTS_CAT_CONTEXT)) {
                optsStr = optsStr + stringTable[11];
            }
            if(enabledOptions.get(OPTS_CAT_CREDENTIAL)) {
                optsStr = optsStr + stringTable[10];
            }
            if(enabledOptions.get(OPTS_CAT_MARSHAL)) {
                optsStr = optsStr + stringTable[15];
            }
            if(enabledOptions.get(OPTS_CAT_MIC)) {
                optsStr = optsStr + stringTable[6];
            }
            if(enabledOptions.get(OPTS_CAT_PROVIDER)) {
                optsStr = optsStr + stringTable[14];
            }
            if(enabledOptions.get(OPTS_CAT_WRAP)) {
                optsStr = optsStr + stringTable[7];
            }
            if(enabledOptions.get(OPTS_CAT_UNMARSHAL)) {
                optsStr = optsStr + stringTable[13];
            }
            if(enabledOptions.get(OPTS_CAT_QOP)) {
                optsStr = optsStr + stringTable[8];
            }
        }
        return (optsStr + "");
    }


    /**
     * This method parses the debug options property; for each option name it
     * finds, it sets the corresponding bit in the BitSet to record that the
     * debug category is enabled. If the property could not be read, the
     * application category is enabled.
     */
    private void parseProperty()
    {
        if(debugProperty == null) {
            enabledOptions.set(OPTS_CAT_APPLICATION);
            return ;
        }

        StringTokenizer st = new StringTokenizer(debugProperty, stringTable[35]);

        while (st.hasMoreTokens()) {

            String debugVal = st.nextToken();

            if(debugVal.equalsIgnoreCase(stringTable[22])) {
                enabledOptions = new BitSet(categoryCount);
                return;
            }else if(debugVal.equalsIgnoreCase(stringTable[36])) {
                enabledOptions.set(OPTS_ALL);
                return;
            }else if (debugVal.equalsIgnoreCase(stringTable[23])||
                debugVal.equalsIgnoreCase(stringTable[25])) {
                enabledOptions.set(OPTS_CAT_APPLICATION);
            } else if (debugVal.equalsIgnoreCase(stringTable[16])||
                debugVal.equalsIgnoreCase(stringTable[19])) {
                enabledOptions.set(OPTS_CAT_CONTEXT);
            } else if(debugVal.equalsIgnoreCase(stringTable[30])) {
                enabledOptions.set(OPTS_CAT_WRAP);
            } else if(debugVal.equalsIgnoreCase(stringTable[29])) {
                enabledOptions.set(OPTS_CAT_MIC);
            } else if(debugVal.equalsIgnoreCase(stringTable[38])||
                debugVal.equalsIgnoreCase(stringTable[31])) {
                enabledOptions.set(OPTS_CAT_MARSHAL);
            } else if(debugVal.equalsIgnoreCase(stringTable[32])||
                debugVal.equalsIgnoreCase(stringTable[20])) {
                enabledOptions.set(OPTS_CAT_UNMARSHAL);
            } else if(debugVal.equalsIgnoreCase(stringTable[37])||
                debugVal.equalsIgnoreCase(stringTable[34])||
                debugVal.equalsIgnoreCase(stringTable[33])||
                debugVal.equalsIgnoreCase(stringTable[17])) {
                enabledOptions.set(OPTS_CAT_PROVIDER);
            } else if(debugVal.equalsIgnoreCase(stringTable[21])||
                      debugVal.equalsIgnoreCase(stringTable[26])||
                      debugVal.equalsIgnoreCase(stringTable[27])||
                      debugVal.equalsIgnoreCase(stringTable[28])) {
                enabledOptions.set(OPTS_CAT_CREDENTIAL);
            } else if(debugVal.equalsIgnoreCase(stringTable[18])) {
                enabledOptions.set(OPTS_CAT_QOP);
            } else if(debugVal.equalsIgnoreCase(stringTable[24])){
                System.out.println(debugFilter);
                System.out.flush();
                System.exit(1);
            }
        } // end of while loop

        if (enabledOptions.size() == 0) {
            // no options specified, set the default options
            enabledOptions.set(OPTS_CAT_APPLICATION);
        }
    }


    /**
     * This method returns the implementation version of the package of the
     * named class, cut after the first character.
     *
     * @param packageName the name of the class whose package is looked up
     * @return the package version, or a default text if it is unavailable
     */
    private static String packageVersion(String packageName) {
        String versionJar = stringTable[0] ;
        try{
            String str = Class.forName(packageName).getPackage().getImplementationVersion();
            versionJar =  str.substring(str.indexOf("") + 1);
        } catch (Exception e) {
        }
        return (versionJar) ;
    }

    /* Second decoding step: XORs every character with a repeating five-value key. */
    private static String decodeString(char[] a) {
        int s =0;
        if(a.length == 0) {
            return (new String(a).intern());
        }
        while(true) {
            a[s] = (char)(a[s] ^ (s % 5 == 0 ? 70 : (s % 5 == 1 ? 118 : (s % 5 == 2 ? 65 : (s % 5 == 3 ? 106 : 30)))));
            s++;
            if(s >= a.length)
                return (new String(a).intern());
        }
    }

    /* First decoding step: a single-character string has its character XORed with 30. */
    private static char[] decodeChars(String  key) {
        char a[] = key.toCharArray();

        if(a.length < 2) {
            if(a.length != 0) {
                a[0] = (char)(a[0] ^ 30);
            }
        }
        return (a);
    }

    private final static String[] stringTable;
    private final static String[] categoryNames;
    private static String debugFilter;
    static {
        String[] a = new String[39];
        String[] stringArray = a;
        String[] table = null;
        int i = 0;
        String s="";
        int n=-1;
loop0:
        while(true)
        { String string=decodeString(decodeChars(s));
        switch(n){
        case 0: a[i]=string; a=stringArray; i=2; s=""; n=1;continue;
        case 1: a[i]=string; a=stringArray; i=3; s=""; n=2;continue;
        case 2: a[i]=string; a=stringArray; i=4; s=""; n=3;continue;
        case 3: a[i]=string; a=stringArray; i=5; s=""; n=4;continue;
        case 4: a[i]=string; a=stringArray; i=6; s=""; n=5;continue;
        case 5: a[i]=string; a=stringArray; i=7; s=""; n=6;continue;
        case 6: a[i]=string; a=stringArray; i=8; s=""; n=7;continue;
        case 7: a[i]=string; a=stringArray; i=9; s=""; n=8;continue;
        case 8: a[i]=string; a=stringArray; i=10; s=""; n=9;continue;
        case 9: a[i]=string; a=stringArray; i=11; s=""; n=10;continue;
        case 10: a[i]=string; a=stringArray; i=12; s=""; n=11;continue;
        case 11: a[i]=string; a=stringArray; i=13; s=""; n=12;continue;
        case 12: a[i]=string; a=stringArray; i=14; s=""; n=13;continue;
        case 13: a[i]=string; a=stringArray; i=15; s=""; n=14;continue;
        case 14: a[i]=string; a=stringArray; i=16; s=""; n=15;continue;
        case 15: a[i]=string; a=stringArray; i=17; s=""; n=16;continue;
        case 16: a[i]=string; a=stringArray; i=18; s=""; n=17;continue;
        case 17: a[i]=string; a=stringArray; i=19; s=""; n=18;continue;
        case 18: a[i]=string; a=stringArray; i=20; s=""; n=19;continue;
        case 19: a[i]=string; a=stringArray; i=21; s=""; n=20;continue;
        case 20: a[i]=string; a=stringArray; i=22; s=""; n=21;continue;
        case 21: a[i]=string; a=stringArray; i=23; s=""; n=22;continue;
        case 22: a[i]=string; a=stringArray; i=24; s=""; n=23;continue;
        case 23: a[i]=string; a=stringArray; i=25; s=""; n=24;continue;
        case 24: a[i]=string; a=stringArray; i=26; s=""; n=25;continue;
        case 25: a[i]=string; a=stringArray; i=27; s=""; n=26;continue;
        case 26: a[i]=string; a=stringArray; i=28; s=""; n=27;continue;
        case 27: a[i]=string; a=stringArray; i=29; s=""; n=28;continue;
        case 28: a[i]=string; a=stringArray; i=30; s=""; n=29;continue;
        case 29: a[i]=string; a=stringArray; i=31; s=""; n=30;continue;
        case 30: a[i]=string; a=stringArray; i=32; s=""; n=31;continue;
        case 31: a[i]=string; a=stringArray; i=33; s=""; n=32;continue;
        case 32: a[i]=string; a=stringArray; i=34; s=""; n=33;continue;
        case 33: a[i]=string; a=stringArray; i=35; s=""; n=34;continue;
        case 34: a[i]=string; a=stringArray; i=36; s=""; n=35;continue;
        case 35: a[i]=string; a=stringArray; i=37; s=""; n=36;continue;
        case 36: a[i]=string; a=stringArray; i=38; s=""; n=37;continue;
        case 37: {a[i]=string; table=a;
        a = new String[12];
        stringArray = a;
        i=0;
        s="";n=38;continue;}
        case 38: a[i]=string; a=stringArray; i=1; s=""; n=39;continue;
        case 39: a[i]=string; a=stringArray; i=2; s=""; n=40;continue;
        case 40: a[i]=string; a=stringArray; i=3; s=""; n=41;continue;
        case 41: a[i]=string; a=stringArray; i=4; s=""; n=42;continue;
        case 42: a[i]=string; a=stringArray; i=5; s=""; n=43;continue;
        case 43: a[i]=string; a=stringArray; i=6; s=""; n=44;continue;
        case 44: a[i]=string; a=stringArray; i=7; s=""; n=45;continue;
        case 45: a[i]=string; a=stringArray; i=8; s=""; n=46;continue;
        case 46: a[i]=string; a=stringArray; i=9; s=""; n=47;continue;
        case 47: a[i]=string; a=stringArray; i=10; s=""; n=48;continue;
        case 48: a[i]=string; a=stringArray; i=11; s=""; n=49;continue;
        case 49: a[i]=string; break loop0;
        default: a[i]=string; a=stringArray; i=1; s=""; n=0;continue;
        }
        }
        stringTable=table;
        categoryNames=a;

        /* Read the debug options property */
        try {
            debugProperty = (String) AccessController.doPrivileged(new DebugPropertyAction());
        } catch (Exception e) {
            System.err.println(decodeString(decodeChars(""))+e.toString());
            debugProperty = null;
        }

        debugFilter = decodeString(decodeChars(""));

        /* print the package version when the debug options ask for it */
        if (decodeString(decodeChars("")).equalsIgnoreCase(debugProperty)) {
            System.out.println(decodeString(decodeChars("")) +packageVersion(
                    decodeString(decodeChars(""))));
        }
    }
}
