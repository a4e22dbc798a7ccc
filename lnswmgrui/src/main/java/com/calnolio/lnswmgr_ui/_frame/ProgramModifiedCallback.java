package com.calnolio.lnswmgr_ui._frame;

import com.calnolio.lnswmgr_core.ProgramAPI;

import org.jetbrains.annotations.NotNull;

public interface ProgramModifiedCallback {

  /**
   * Callback method for when a program has been modified.
   * 
   * @param program
   *          - the modified program
   * @param modificationType
   *          - type of modification made
   */
  void programModified(@NotNull ProgramAPI program, @NotNull TYPE modificationType);

  /**
   * Kinds of change passed to programModified, so one callback can handle additions, removals,
   * renames and version changes.
   */
  public enum TYPE {
    PROGRAM_ADDED,
    PROGRAM_REMOVED,
    PROGRAM_NAME_CHANGED,
    VERSION_CHANGED
  }
}
