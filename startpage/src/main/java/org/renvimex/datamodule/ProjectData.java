package org.renvimex.datamodule;

import java.io.File;
import java.util.List;

/*
 * The files of the open project shown in the variables editors.
 */
public class ProjectData {

    public static List<File> VariablesTopComponentFiles;
    public static List<File> VariablesTablesTopComponentFiles;
}
