/*
 * A time window bounded by a start and an end Timestamp. It can also hold an integer item range,
 * with each item number kept as a millisecond value. getPos places a given instant before, inside
 * or after the window.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.sql.Timestamp;

public class Range {

  final static String COPYRIGHT  = Copyright.COPYRIGHT;
  public enum POSITION {BEFORE,INCLUDES,AFTER}
  private Timestamp startTime = null;
  private Timestamp endTime   = null;
  
  public Timestamp getStartTime() {
    return startTime;
  }

  public void setStartTime(Timestamp startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(Timestamp endTime) {
    this.endTime = endTime;
  }

  public Timestamp getEndTime() {
    return endTime;
  }

  public Range(Timestamp sT, Timestamp eT) {
    startTime = sT;
    endTime   = eT;
  }
  
  /**
   * Each item number is stored as an epoch-millisecond Timestamp, so getStart and getEnd can cast
   * getTime() back to the same int.
   */
  public Range(int sT, int eT) {
    startTime = new Timestamp((long) sT);
    endTime   = new Timestamp((long) eT);
  }
  
  /** @return the first item of an item range (a Range made of ints) */
  public int getStart() {
    return (int) startTime.getTime();
  }

  /** @return the last item of an item range (a Range made of ints) */
  public int getEnd() {
    return (int) endTime.getTime();
  }

  /**
   * Compares only the two bounds by value. This method takes a Range parameter rather than Object.
   */
  public boolean equals(Range r){
    if (r==null) {
      return false;
    } 
    return (startTime.equals(r.getStartTime()) && endTime.equals(r.endTime)) ;
  }
  
  /**
   * Both bounds count as inside the window. For example, in the item range 5..10, t=10 gives
   * INCLUDES, t=11 gives AFTER and t=4 gives BEFORE. An instant after the end is checked first, so
   * it yields AFTER even if it also falls before the start.
   */
  public Range.POSITION getPos(Timestamp t) {
    POSITION pos = POSITION.INCLUDES;
    if (t.after(getEndTime())) {
      pos = POSITION.AFTER;
    } else if (t.before(getStartTime())) {
      pos = POSITION.BEFORE;
    }
    return pos;
  }
  
}
