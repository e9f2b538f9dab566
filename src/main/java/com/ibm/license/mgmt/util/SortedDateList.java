package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * SortedDateList represents an ordered collection of Range objects.
 * 
 * A range added to the list is merged with the ranges it overlaps,
 * so that the ranges in the list do not intersect each other.
 *
 */
public class SortedDateList extends ArrayList<Range> {
	private static final long serialVersionUID = 1L;
    static final String COPYRIGHT = Copyright.COPYRIGHT;



	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	@Override
	public boolean add(Range newRange) {
		boolean retVal = false;
		if (super.isEmpty()) {
			retVal = super.add(newRange);
		}
		else {
			// start analyzing the dates to find
			// the range i'm placed in and is to be deleted
			Iterator<Range> it = super.iterator();
			Range range = null;

			// init start/end dates for the range i'd like
			// to add
			Timestamp newStart = newRange.getStartTime();
			Timestamp newEnd = newRange.getEndTime();

			// a list of the ranges to delete
			List<Range> rangesToDeleteList = new ArrayList<Range>();
			int insertIndex = -1;

			// control variables
			int currentIndex = 0;
			boolean cont = true;
			while (cont && it.hasNext()) {
				range = it.next();

				if (-1 == insertIndex) {
					Range.POSITION startPos = range.getPos(newRange.getStartTime());

					if (startPos == Range.POSITION.BEFORE) {
						insertIndex = currentIndex;
					}
					else if (startPos == Range.POSITION.INCLUDES) {
						insertIndex = currentIndex;
						newStart = range.getStartTime();
					}
				}

				Range.POSITION endPos = range.getPos(newRange.getEndTime());

				if (endPos == Range.POSITION.BEFORE) {
					cont = false;
				}
				else if (endPos == Range.POSITION.INCLUDES) {
					rangesToDeleteList.add(range);
					newEnd = range.getEndTime();
					cont = false;
				}
				else {
					if (-1 != insertIndex) {
						rangesToDeleteList.add(range);
					}
				}
				currentIndex++;
			} // while (cont && it.hasNext())

			// If my range must be added but there are no
			// elements to delete I'm done
			// otherwise, I must delete each range in list rangesToDelete
			// i can't delete while i'm cycling on the iterator it, so
			// they are removed after the loop.
			if (rangesToDeleteList.isEmpty()) { // no ranges to remove
				retVal = true;
			}
			else {
				// remove all the collected ranges; at the end i can
				// insert newRange
				retVal = removeAllRanges(rangesToDeleteList);
			}

			if (retVal) { // i removed all or none is to be removed
				// now i can insert newRange: its date 
				// intervals must not intersect any other range
				newRange.setStartTime(newStart);
				newRange.setEndTime(newEnd);
			
				if (-1 == insertIndex) {
					// i can append the new element
					retVal = super.add(newRange);
				}
				else {
					super.add(insertIndex, newRange);
					retVal = true;

				}
			} // if removal works

		} // if (super.isEmpty()) else

		return retVal;
	}


	/**
	 * Method that can be overridden by subclasses. It is invoked by add
	 * with the list to empty.
	 * 
	 * @param ranges
	 *            the list to process.
	 * @return the result of the operation.
	 */
	protected boolean removeAllRanges(List<Range> ranges) {
		return super.removeAll(ranges);
	}

	/**
	 * Calls print with boolean argument.
	 * 
	 * @see com.ibm.license.mgmt.util.SortedDateList#print(boolean)
	 */
	@Override
	public String toString() {
		return print(true);
	}

	/**
	 * Prints all the Range in the list.
	 * 
	 * @param numbers
	 *            true to prefix each range with its index.
	 * @return the string containing all the ranges in the list.
	 */
	public String print(boolean numbers) {
		StringBuffer buf = new StringBuffer();
		Iterator<Range> it = iterator();
		int i = 0;
		Range r = null;
		while (it.hasNext()) {
			r = it.next();
			if (numbers) {
				buf.append(i);
				buf.append(")\t");
			}
			buf.append(r.getStartTime());
			buf.append(" - ");
			buf.append(r.getEndTime());
			buf.append("\n");
			i++;
		}
		return buf.toString();
	}

	/**
	 * Not Implemented.
	 * 
	 * @see java.util.ArrayList#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends Range> c) {
		throw new InternalError("Not implemented");
	} //end method

	/**
	 * Not Implemented.
	 * 
	 * @see java.util.ArrayList#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends Range> c) {
		throw new InternalError("Not implemented");
	} //end method

	/**
	 * Compare the two lists to be equal.
	 * 
	 * @param list
	 *            the list to compare with.
	 * @return true if the two list contains the same elements with equal fields
	 * @see com.ibm.license.mgmt.util.Range#equals(Object)
	 */
	public boolean equals(SortedDateList list) {
		boolean retVal = true;
		if (null == list) {
			retVal = false;
		}
		else {
			int size1 = this.size();
			int size2 = list.size();
			if (size1 != size2) {
				retVal = false;
			}
			else {
				if (0 != size1) {
					Iterator<Range> it1 = this.iterator();
					Iterator<Range> it2 = list.iterator();
					while (retVal && it1.hasNext()) {
						Range currRange1 = it1.next();
						Range currRange2 = it2.next();
						if (!(currRange1.equals(currRange2))) {
							retVal = false;
						}
					}
				}
			}
		}
		return retVal;
	} //end method


	/**
	 * Directly invoke super.add to access super-class method.
	 * 
	 * @param newRange
	 *            the element to add.
	 * @return true if the range has been added.
	 */
	public boolean directAdd(Range newRange) {
		return super.add(newRange);
	} //end method


}
