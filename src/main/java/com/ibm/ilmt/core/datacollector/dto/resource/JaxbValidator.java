package com.ibm.ilmt.core.datacollector.dto.resource;

import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;
import com.ibm.ilmt.core.datacollector.dto.model.ClusterLayer;
import com.ibm.ilmt.core.datacollector.dto.model.CouldVmLayer;
import com.ibm.ilmt.core.datacollector.dto.model.GuestLayer;
import com.ibm.ilmt.core.datacollector.dto.model.HostLayer;
import com.ibm.ilmt.core.datacollector.dto.model.Resource;

import java.lang.reflect.Field;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * A class with methods for validating JAXB-annotated classes.
 */
public class JaxbValidator {

    /**
     * A convenient exception type.
     */
    public static class ValidationException extends Exception {

        private static final long serialVersionUID = -7849811395659288714L;

        public ValidationException(String message) {
            super(message);
        }
    }

    /**
     * This method recursively cycles through the object's members and raises an
     * exception if required fields are null.
     * <p>
     * <strong>Warning</strong>: only doing REQUIRED fields checking for a part
     * of the overall validation logic.
     *
     * @param o :
     *            the object to be validated. Usually, the
     *            {@link CapacityReport} object just parsed by JAXB.
     * @throws ValidationException
     */
    public static void validateRequiredRecursive(Object o)
            throws ValidationException {
        StringBuilder errors = new StringBuilder();
        Field[] fields = o.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            XmlElement annotation = field.getAnnotation(XmlElement.class);
            try {
                if (annotation != null && annotation.required()) {
                    if (field.get(o) == null) {
                        // this field is required but it is null
                        if (errors.length() != 0) {
                            errors.append(" ");
                        }
                        String message = String.format(
                                "%s: required field '%s' is null.",
                                o.getClass().getSimpleName(), field.getName());
                        errors.append(message);
                    }
                }
                // else, annotation is null or it's not required
                if (isComplexType(field.getType())) {
                    // if it is a complex type (a composition relationship),
                    // drill down
                    if (List.class.isAssignableFrom(field.getType())) {
                        // ... and it's a list.
                        if (field.get(o) != null) {
                            List<?> l = (List<?>) field.get(o);
                            for (Object elem : l) {
                                validateRequiredRecursive(elem);
                            }
                        }
                    } else if (field.get(o) != null) {
                        validateRequiredRecursive(field.get(o));
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new ValidationException(field.getName() + " " + e);
            } catch (IllegalAccessException e) {
                throw new ValidationException(field.getName() + " " + e);
            }
        }
        if (errors.length() != 0) {
            throw new ValidationException(errors.toString());
        }
    }

    /**
     * Tests whether a class represents a complex type.
     */
    private static boolean isComplexType(Class<?> c) {
        return c.equals(CapacityReport.class) || c.equals(ClusterLayer.class)
                || c.equals(HostLayer.class) || c.equals(GuestLayer.class)
                || c.equals(CouldVmLayer.class) || c.equals(Resource.class)
                || c.equals(List.class);
    }

}
