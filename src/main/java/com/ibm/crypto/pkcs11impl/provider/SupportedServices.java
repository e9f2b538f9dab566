package com.ibm.crypto.pkcs11impl.provider;

/**
 * A JCA service that the provider offers for a token mechanism: its type,
 * algorithm, implementing class and aliases (the mechanism, a CKM value, is
 * not kept). Two services are the same when their type and algorithm are.
 */
public class SupportedServices {

    private final String type;
    private final String algorithm;
    private final String className;
    private final String[] aliases;

    public SupportedServices(String type, String algorithm, String className, String[] aliases, int mechanism) {
        this.type = type;
        this.algorithm = algorithm;
        this.className = className;
        this.aliases = aliases;
    }

    public String getType() {
        return type;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getClassName() {
        return className;
    }

    public String[] getAlaises() {
        return aliases;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SupportedServices)) {
            return false;
        }
        SupportedServices other = (SupportedServices) obj;
        return type.equals(other.type) && algorithm.equals(other.algorithm);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + algorithm.hashCode();
    }
}
