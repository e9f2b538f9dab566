package com.ibm.license.mgmt.util.message.common;

/**
 * This interface defines the message types
 *
 */
public  interface     CmnMessageTypes
{

  static final String   COPYRIGHT = 
    "(C) Copyright Acme Works 2001-2002. All rights reserved.";

  // The following constants identify the types of messages 
  final public static    int       ERROR         = 0;
  final public static    int       WARNING       = 1;
  final public static    int       INFORMATION   = 2;
  
  // Symbolic representation of message types
  public static final String types[]    = { "E", "W", "I" };
}
