/*
 * Uses reflection to check a tree of data-transfer objects for required XML elements left null.
 * validateRequiredRecursive reads each field of the object, records a message for each required
 * XmlElement that is null, and descends into fields whose declared type isComplexType accepts,
 * walking list fields element by element. All messages from one object are thrown together as one
 * ValidationException.
 */
package com.ibm.license.mgmt.datacollector.dto.resource;

import com.ibm.license.mgmt.datacollector.dto.model.CapacityReport;
import com.ibm.license.mgmt.datacollector.dto.model.CloudLayer;
import com.ibm.license.mgmt.datacollector.dto.model.ClusterLayer;
import com.ibm.license.mgmt.datacollector.dto.model.CouldVmLayer;
import com.ibm.license.mgmt.datacollector.dto.model.GroupLayer;
import com.ibm.license.mgmt.datacollector.dto.model.GuestLayer;
import com.ibm.license.mgmt.datacollector.dto.model.HostLayer;
import com.ibm.license.mgmt.datacollector.dto.model.Resource;

import java.lang.reflect.Field;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class JaxbValidator {

    public static class ValidationException extends Exception {
		private static final long serialVersionUID = -7849811395659288714L;

		public ValidationException(String message, Throwable cause) {
			super(message, cause);
		}

		public ValidationException(String message) {
            super(message);
        }
    }

    /**
     * Recursively validate required fields of all objects in DTO structure.
     *
     * @param o Top-level DTO object
     * @throws ValidationException
     */
    public static void validateRequiredRecursive(Object o)
            throws ValidationException {

        StringBuilder errors = new StringBuilder();

        // Only fields declared on the object's own class are read, so inherited fields are not
        // checked. A null argument fails here with a NullPointerException.
        Field[] fields = o.getClass().getDeclaredFields();

        for( Field field : fields) {
            field.setAccessible(true);
            XmlElement annotation = field.getAnnotation(XmlElement.class);

			try {
				if (annotation != null && annotation.required()
						&& field.get(o) == null) {
					// Messages are joined by single spaces. For example, a host with null uuid and
					// name gives "HostLayer: required field 'uuid' is null. HostLayer: required
					// field 'name' is null."
					if (errors.length() != 0) {
						errors.append(" ");
					}
					String message = String.format(
							"%s: required field '%s' is null.", o.getClass()
									.getSimpleName(), field.getName());
					errors.append(message);
				}

				if (isComplexType(field.getType())) {
					// Each element of a list field is validated, whatever its type. A
					// ValidationException from a nested object propagates at once, before the
					// errors gathered at this level are thrown.
					if (List.class.isAssignableFrom(field.getType())) {
						if (field.get(o) != null) {
							for (Object elem : (List) field.get(o)) {
								validateRequiredRecursive(elem);
							}
						}
					} else if (field.get(o) != null) {
						validateRequiredRecursive(field.get(o));
					}
				}
			} catch (IllegalArgumentException e) {
				// The exception's text goes into the message, but it is not attached as the cause.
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
	 * Only exact declared types match, so a field typed as a subclass or as ArrayList is not
	 * descended into.
	 */
	private static boolean isComplexType(Class<?> clazz) {
		return clazz.equals(CapacityReport.class)
				|| clazz.equals(ClusterLayer.class)
				|| clazz.equals(HostLayer.class)
				|| clazz.equals(GuestLayer.class)
				|| clazz.equals(GroupLayer.class)
				|| clazz.equals(CloudLayer.class)
				|| clazz.equals(CouldVmLayer.class)
				|| clazz.equals(Resource.class) || clazz.equals(List.class);
	}
}
