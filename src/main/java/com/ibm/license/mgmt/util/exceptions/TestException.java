/*
 * A subtype of SlmException built through the superclass constructor that takes only a string.
 */
package com.ibm.license.mgmt.util.exceptions;

public class TestException extends SlmException {
// Serializable Id
	private static final long serialVersionUID = 4209966221222532480L;	

   public TestException(String string)
   {
       super(string);
   }
}
