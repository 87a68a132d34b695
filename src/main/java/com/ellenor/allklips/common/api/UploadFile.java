/*
 * Plain record for an upload: its id, its URL and its size.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.annotation.TypeMarker;

@TypeMarker
public class UploadFile {
  public String id;
  public String url;
  long fileSize;
}
