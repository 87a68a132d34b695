package com.ellenor.allklips.common.app;

public interface LoadingStateHandler {

  void setLoading(boolean isLoading);
}
