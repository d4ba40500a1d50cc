/*
 * Holds the string keys and fixed values used to put and read Intent extras and related arguments,
 * grouped as general extras, preview, movie player and instrumented-test flags. Senders and
 * readers match on the exact text, so changing a key string breaks any reader still using the old
 * text.
 */
package com.allalin.articlelibrary.util

/**
 * Intent Extra Constants
 */
object TWXAppIntentExtra {
  /**
   * Key strings mix camelCase, hyphenated, dotted and snake_case forms; use the constant rather
   * than retyping the text. Being const, each value is inlined into calling code at compile time,
   * so a change needs callers rebuilt.
   */
  const val TWX_ALLOW_CLOSE_INTENT_EXTRA = "allowClose"
  const val TWX_PROJECT_INTENT_EXTRA = "project"
  const val TWX_PROJECT_ID_INTENT_EXTRA = "project-id"
  const val TWX_URL_INTENT_EXTRA = "url"
  const val TWX_SHOULD_RELOAD_INTENT_EXTRA = "shouldReload"
  const val TWX_CONTENT_ITEM_INTENT_EXTRA = "contentItem"
  const val TWX_COLLECTION_INTENT_EXTRA = "collection"
  const val TWX_ERROR_INTENT_EXTRA = "error"
  const val TWX_ERROR_MESSAGE_INTENT_EXTRA = "errorMesssage"
  const val TWX_SHOW_UNPUBLISHED_ARTICLES_INTENT_EXTRA = "showUnpublishedArticles"
  const val TWX_LAST_RECIEVED_URL_INTENT_EXTRA = "lastRecievedUrl"
  const val TWX_DOWNLOAD_QUERY_INTENT_EXTRA = "downloadQuery"
  const val TWX_SEARCH_QUERY_INTENT_EXTRA = "searchQuery"

  const val TWX_PROJECT_NOTIFICATION_LINK = "notification-link"

  const val TWX_SHOW_BACK_BUTTON = "show.back.button"

  const val TWX_DEFAULT_BACK_ACTION = "default_back_action"

  const val TWX_PAYWALL_TYPE = "paywall_type"

  const val TWX_REPORT_A_PROBLEM_ADD_TICKET_VIEW = "addSupportTicketView"

  const val TWX_PREVIEW_APP_PATH = "preview_app_path"
  const val TWX_PREVIEW_ROOT_PATH = "preview_root_path"
  const val TWX_PREVIEW_FILENAME = "preview_filename"

  const val TWX_APP_TYPE = "appType"
  const val TWX_APP_TYPE_PREVIEW = "preview"

  const val TWX_PAGE_NUMBER = "page_number"

  // Movie Player parameters
  const val TWX_MOVIE_PLAYER_URI = "movie.player.uri"
  /**
   * Movie player keys share the "movie." prefix; the cover thumbnail key below uses "cover."
   * instead.
   */
  const val TWX_MOVIE_PLAYER_ID = "movie.player.id"
  const val TWX_MOVIE_PLAYER_POSITION = "movie.player.position"
  const val TWX_MOVIE_TRANSITION_NAME = "movie.transition"
  const val TWX_MOVIE_RESIZE_MODE = "movie.resize"
  const val TWX_MOVIE_LOOP = "movie.loop"
  const val TWX_MOVIE_RETURN_TO_POSTER_FRAME = "movie.poster_frame"
  const val TWX_MOVIE_SHOW_MOVIE_CONTROLS = "movie.movie_controls"
  const val TWX_COVER_THUMBNAIL = "cover.thumbnail"

  // Instrumented Test only
  const val TWX_APP_SKIP_PROJECT_ID_NOT_CORRECT_INSTRUMENTED_TEST =
    "SkipProjectIdNotCorrectInstrumentedTest"
  const val TWX_APP_USE_MOCK_DATA_INSTRUMENTED_TEST = "UseMockDataInstrumentedTest"
}
