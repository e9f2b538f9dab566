/*
 * Reaches methods and fields by name through reflection, including private members, by calling
 * setAccessible(true) before each access. The instance operations (invokeMethod, setVariable,
 * getVariable) walk the superclass chain from the object's runtime class upward. They stop at the
 * first class that declares a matching member, and throw NoSuchMethodException or
 * NoSuchFieldException when none does. The static variants look only in the class they are given.
 * findMethod lets a primitive parameter match its wrapper type by using getPrimitiveWrapper.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

  final static String COPYRIGHT  = Copyright.COPYRIGHT;

  /**
   * attrTypes is used only to select the method, while attrs is what gets passed to it. The two
   * arrays are expected to line up position by position.
   */
  public static Object invokeMethod(Object context, Object[] attrs, String methodName, Class<?>[] attrTypes)
    throws Exception {
    Class<?> clazz = context.getClass();
    Method method = null;
    // Only the superclass chain is searched, not interfaces. A method declared in a subclass is
    // found before a same-signature method declared in a parent.
    while (clazz != null) {
      method = findMethod(clazz, methodName, attrTypes);
      if (method!=null) {
        method.setAccessible(true);
        return method.invoke(context, attrs);
      }
      clazz = clazz.getSuperclass();
    }
    throw new NoSuchMethodException();
  }
  
  /**
   * This method finds a method provided name and types of attributes, but does not invoke it.
   * If the wrong types are passed here, the method wouldn't be found.
   * 
   * @param clazz the Class the search will begin in
   * @param methodName the method name
   * @param attrTypes array of attributes types
   * @return the method, or null if not found
   * @throws Exception 
   */
  private static Method findMethod(Class<?> clazz, String methodName, Class<?>[] attrTypes) throws Exception {
    Method method;
    Method methods[] = clazz.getDeclaredMethods();
    for (int methodsCounter = 0; methodsCounter < methods.length; methodsCounter++) {
      method = methods[methodsCounter];
      Class<?>[] argClasses = method.getParameterTypes();
      
      // Methods are matched on name and parameter count first. Each parameter must then accept the
      // given type, either directly or through its wrapper. For example, foo(int) with attrTypes
      // {Integer.class} matches, because int.class does not accept Integer but the wrapper
      // Integer.class does. If several overloads fit, the first one in getDeclaredMethods order is
      // returned.
      if (method.getName().equals(methodName) && (attrTypes.length == argClasses.length)) {
        // now make sure that method signatures are equal
        boolean methodMatched = true;
        for (int classCounter = 0; classCounter < argClasses.length; classCounter++) {
          Class<?> wrapperClass = getPrimitiveWrapper(argClasses[classCounter]);
          if (!( argClasses[classCounter].isAssignableFrom(attrTypes[classCounter]) ||
             (wrapperClass != null && wrapperClass.isAssignableFrom(attrTypes[classCounter])))) {
              methodMatched = false;
              break; //we have found a mismatched method
              }
        }
        if ( methodMatched ) {
          return method;
        }
      }
    }
    return null;
  }

  /**
   * The search runs from the runtime class upward. If a subclass and a superclass both declare a
   * field with this name, only the subclass field is set.
   */
  public static void setVariable(Object context, Object value, String varName) throws Exception {
    Class<?> clazz = context.getClass();
    boolean found = false;
    while (clazz != null) {
      if (setVariable(clazz, context, value, varName)) {
        found=true;
        break;
      }
      clazz = clazz.getSuperclass();
    }
    
    if (!found) {
      throw new NoSuchFieldException();
    }
      
  }

  /**
   * Only fields declared directly in clazz are searched, and inherited statics are not found. The
   * null context works for static fields.
   */
  public static void setStaticVariable(Class<?> clazz, Object value, String varName) throws Exception {
    if (!setVariable(clazz, null, value, varName)) {
      throw new NoSuchFieldException();
    }     
  }
  
  /**
   * Returns true on the first declared field with a matching name, without checking whether it is
   * static. This is why the instance and static setters can share it.
   */
  private static boolean setVariable(Class<?>clazz, Object context, Object value, String varName) throws Exception {
    Field fields[] = clazz.getDeclaredFields();
    Field field;
    for ( int i = 0; i < fields.length ; i++) {
      field = fields[i];
      if (field.getName().equals(varName)) {
        field.setAccessible(true);
        field.set(context, value);
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Returns the wrapper class for a primitive type.
   * If primitiveType is class type, returns null.
   * @param primitiveType the primitive type 
   * @return corresponding wrapper class
   */
  public static Class<?> getPrimitiveWrapper(Class<?> primitiveType)
  {      
    // Any non-primitive class yields null, and so does void.class, which has no branch here.
    if (boolean.class.equals(primitiveType)){
      return Boolean.class;
    }
    else if (float.class.equals(primitiveType)){
      return Float.class;
    }
    else if (long.class.equals(primitiveType)){
      return Long.class;
    }
    else if (int.class.equals(primitiveType)){
      return Integer.class;
    }
    else if (short.class.equals(primitiveType)){
      return Short.class;
    }
    else if (byte.class.equals(primitiveType)){
      return Byte.class;
    }
    else if (double.class.equals(primitiveType)){
      return Double.class;
    }
    else if (char.class.equals(primitiveType)){
      return Character.class;
    }
    else {
      return null;
    }
  }
  
   /**
    * Only clazz itself is searched, through getField. A static field declared in a superclass
    * causes NoSuchFieldException.
    */
   public static Object getStaticVariable(Class<?> clazz, String varName)
      throws Exception {
    Object result = null;
    Field field = getField(clazz, varName);
    if (field!=null) {
      field.setAccessible(true);
      result = field.get(null);      
    } else {
      throw new NoSuchFieldException();
    }
    
    return result;
    
  }
  
  /**
   * A field found in a subclass hides a same-named field in a superclass. The result may
   * legitimately be null, and found is what separates that case from a missing field.
   */
  public static Object getVariable(Object context, String varName) throws Exception {
    Object result = null;
    Field field;
    Class<?> clazz = context.getClass();
    boolean found = false;
    while (clazz != null) {
      field = getField(clazz, varName);
      if (field!=null) {
        field.setAccessible(true);
        result = field.get(context);
        found=true;
        break;
      }
      clazz = clazz.getSuperclass();

    }
    
    if (!found) {
      throw new NoSuchFieldException();
    }
    
    return result;
  }

  /**
   * Matches on name only, among the fields declared in this class. It returns null rather than
   * throwing, and leaves the decision to throw to its callers.
   */
  private static Field getField(Class<?> clazz, String varName) throws Exception {
    Field fields[] = clazz.getDeclaredFields();
    Field field;
    for ( int i = 0; i < fields.length ; i++) {
      field = fields[i];
      if (field.getName().equals(varName)) {
       return field;
      }
    }
    return null;  
  }
  
  
}
