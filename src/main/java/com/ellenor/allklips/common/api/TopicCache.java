package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.model.topic.MapTopic;

final class TopicCache extends android.support.v4.f.f<String, MapTopic> {
    TopicCache(TopicRepository repository) {
      super(32);
      this.repository = repository;
    }

    @Override
    protected final void a(final boolean evicted) {
      // Only calls with evicted set to true reach TopicRepository.onCacheEvicted.
      if (evicted) {
        TopicRepository.onCacheEvicted();
      }
    }

    final TopicRepository repository;
  }
