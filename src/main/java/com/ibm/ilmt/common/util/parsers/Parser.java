package com.ibm.ilmt.common.util.parsers;

import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.io.File;

/**
 * Parse content of a file given as an instance of {@link java.io.File} and returns an object based on file's
 * content.
 */
public interface Parser <T>{

    T parse(File file) throws IBMSlmException;
}
