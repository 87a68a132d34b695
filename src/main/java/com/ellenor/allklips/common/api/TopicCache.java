/*
 * Keeps up to 32 topics by string key in least-recently-used order and reports each size-driven
 * eviction to TopicRepository.onCacheEvicted.
 */
package com.ellenor.allklips.common.api;

import android.support.v4.util.LruCache;

import com.ellenor.allklips.common.model.topic.MapTopic;

final class TopicCache extends LruCache<String, MapTopic> {
    TopicCache(TopicRepository repository) {
      super(32);
      this.repository = repository;
    }

    @Override
    protected final void entryRemoved(final boolean evicted, final String key, final MapTopic oldValue,
        final MapTopic newValue) {
      // Replacements by put and explicit removals arrive with evicted false.
      if (evicted) {
        TopicRepository.onCacheEvicted();
      }
    }

    final TopicRepository repository;
  }
