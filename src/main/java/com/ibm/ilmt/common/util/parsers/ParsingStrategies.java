/*
 * Converts a raw text value into a typed object, with one enum constant per target type: String,
 * Integer, Long, UUID and a set of strings. Callers find the constant for a class with of and then
 * call parse on it. Conversion failures that a constant catches are logged and rethrown as
 * IBMSlmException with WRONG_FILE_CONTENT, so a bad value surfaces as bad file content.
 */
package com.ibm.ilmt.common.util.parsers;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.message.LmtErrorCodes;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum ParsingStrategies {

    STRING(String.class) {
        @Override
        public String parse(String value) throws IBMSlmException {
            // String.valueOf resolves to the Object overload here, so a null value becomes the
            // text "null" instead of throwing.
            return String.valueOf(value);
        }
    },
    INTEGER(Integer.class) {
        @Override
        public Integer parse(String value) throws IBMSlmException {
            try {
                // parseInt also throws NumberFormatException for null or for text beyond int
                // range, e.g. "2147483648", so those inputs end in WRONG_FILE_CONTENT too.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LT.error(CLASSNAME, "parse", "Cannot parse Integer.");
                throw new IBMSlmException(LmtErrorCodes.WRONG_FILE_CONTENT);
            }
        }
    },
    LONG(Long.class) {
        @Override
        public Long parse(String value) throws IBMSlmException {
            try {
                // Same handling as INTEGER, but with the wider long range.
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                LT.error(CLASSNAME, "parse", "Cannot parse Long.");
                throw new IBMSlmException(LmtErrorCodes.WRONG_FILE_CONTENT);
            }
        }
    },
    GUID(UUID.class) {
        @Override
        public UUID parse(String value) throws IBMSlmException {
            try {
                // The pattern requires exactly 8-4-4-4-12 hexadecimal digits, so a value like
                // "1-2-3-4-5" is rejected before fromString sees it; the catch below covers
                // fromString rejecting the text.
                Matcher matcher = uuidPattern.matcher(value);
                // the whole value has to match the UUID format
                if (!matcher.matches()) {
                   LT.error("parse Error where parsing UUID " +value);
                   throw new IBMSlmException(LmtErrorCodes.WRONG_FILE_CONTENT);
                }
                return UUID.fromString(value);
            } catch (IllegalArgumentException e) {
                LT.error(CLASSNAME, "parse", "Cannot parse GUID.");
                throw new IBMSlmException(LmtErrorCodes.WRONG_FILE_CONTENT);
            }
        }
    },
    SET(Set.class) {
        @Override
        public Set<String> parse(String value) throws IBMSlmException {
            // Example: " A; B;;A " splits into " A", " B", "", "A "; trimming and dropping blanks
            // leaves A, B, A, and the set keeps {A, B}. An empty value gives an empty set, and no
            // order is kept.
            final String PART_NUMBERS_SEPARATOR = ";";
            try {
                return Arrays.stream(value.split(PART_NUMBERS_SEPARATOR))
                        .map(pn -> pn.trim())
                        .filter(pn -> pn.length() > 0)
                        .collect(Collectors.toSet());
            } catch (IllegalArgumentException e) {
                LT.error(CLASSNAME, "parse", "Cannot parse Part Numbers.");
                throw new IBMSlmException(LmtErrorCodes.WRONG_FILE_CONTENT);
            }
        }
    };

    /**
     * These statics are read only inside parse, which runs after enum initialization, so declaring
     * them below the constants is fine.
     */
    private static final String UUID_FORMAT = "^(([0-9a-fA-F]){8}(-([0-9a-fA-F]){4}){3}-([0-9a-fA-F]){12})$";
    private final static Pattern uuidPattern = Pattern.compile(UUID_FORMAT);
    public static final String COPYRIGHT = Copyright.COPYRIGHT;
    private static final String CLASSNAME = ParsingStrategies.class.getName();
    
    /**
     * Class that each constant handles; of compares it by identity.
     */
    private final Class<?> type;

    private ParsingStrategies(Class<?> type) {
        this.type = type;
    }

    /**
     * Each constant overrides this with a narrower return type, so a caller holding a specific
     * constant gets the typed result, while a caller going through of gets Object.
     */
    public abstract Object parse(String value) throws IBMSlmException;

    /**
     * Matches the exact class with ==, not assignability: of(Set.class) finds SET, but
     * of(HashSet.class) and of(int.class) both return an empty Optional.
     */
    public static Optional<ParsingStrategies> of(Class<?> type) {
        return Stream.of(values())
                .filter(x-> x.type == type)
                .findFirst();
    }
}
