/*
 * Counts and lists content_items rows that have show_in_browse=1 and belong to one collection.
 * Each listed row is paired with its item_styles rows, matched on cell_style_id, and its
 * collections rows, matched on target_collection_id. getItemss works inside one transaction. A
 * first pass over the main cursor gathers the distinct keys into two ArrayMaps, and the two
 * private fetch methods fill each key's list with batched IN queries of at most 999 keys. A second
 * pass then builds the result objects from those lists. The fetches must run after the
 * key-gathering pass and before the second pass, since the maps are the only state they share.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.StringMapConverter;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements TWXBrowseDao with hand-bound SQL over a RoomDatabase. Every method opens its own
 * cursor and closes it before returning, so the database handle is the only state an instance
 * keeps.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXBrowseDao_Impl implements TWXBrowseDao {
  // The database every query runs against. getItemss also uses it to begin and end the transaction
  // that spans the main query and both relation fetches.
  private final RoomDatabase __db;

  public TWXBrowseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Counts rows of content_items with show_in_browse=1 and the given collection_id. A null id is
  // bound as SQL NULL, and because "collection_id = NULL" is never true in SQL, the count is then
  // 0.
  @Override
  public int getCount(String collection_id) {
    final String _sql = "SELECT count(id) FROM content_items WHERE show_in_browse=1 AND collection_id=?";
    // Acquires a pooled statement with one argument slot. The finally block releases it back to
    // the pool even when the query throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collection_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collection_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // SQL count() returns exactly one row, so the else branch only covers an empty cursor, which
      // is reported as 0 instead of failing.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the browse-visible items of one collection in ascending sort_order, each wrapped with
  // its cell styles and target collections. The inner join to collections drops items whose
  // collection_id has no row in collections, and a null collection_id matches nothing and yields
  // an empty list.
  @Override
  public List<TWXContentItemWithRelation> getItemss(String collection_id) {
    // The column list must stay in step with the index lookups below. getColumnIndexOrThrow throws
    // when a name is missing from the result, so renaming a column here without updating its
    // lookup breaks every call.
    final String _sql = "SELECT i.id,i.name,i.title,i.article_url,i.sharing_text,i.target_content_item_id,i.is_free,i.is_most_recent,i.product_identifier,i.content_size,i.last_visit,i.show_in_toc,i.show_in_browse,i.show_in_detail,i.has_content,i.content_data,i.content_url_string,i.content_type,i.target_collection_id,i.content_template,i.project_id,i.cell_style_id,i.collection_id,i.content_version,i.disk_usage,i.sort_order,i.purchase_title,i.purchase_info,i.text_library,i.image_library,i.published_on FROM content_items i Join collections c ON c.id=i.collection_id WHERE show_in_browse=1 AND i.collection_id=? ORDER BY i.sort_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collection_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collection_id);
    }
    __db.assertNotSuspendingTransaction();
    // The transaction lets the main query and the later item_styles and collections queries see
    // the same data. endTransaction in the outer finally runs whether or not
    // setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
        final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
        final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
        final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
        final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
        final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
        final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
        final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
        final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
        final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
        final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
        final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
        final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
        final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
        final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
        final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
        final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
        final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
        final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
        final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
        final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
        final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
        final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
        final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
        // The maps are keyed by cell_style_id and target_collection_id. Each key maps to one list,
        // which the fetch helpers fill and which every row with that key later receives, so items
        // sharing a style id share the same ArrayList instance.
        final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyles = new ArrayMap<String, ArrayList<TWXItemStyle>>();
        final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<String, ArrayList<TWXCollection>>();
        // The first pass only collects distinct non-null keys, each with an empty list, and rows
        // with a NULL key add nothing. For example, rows with cell_style_id "a", "a" and NULL
        // leave a single entry, "a".
        while(_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCellStyleId);
            ArrayList<TWXItemStyle> _tmpItemStylesRelation = _collectionItemStyles.get(_tmpKey);
            if (_tmpItemStylesRelation == null) {
              _tmpItemStylesRelation = new ArrayList<TWXItemStyle>();
              _collectionItemStyles.put(_tmpKey, _tmpItemStylesRelation);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            ArrayList<TWXCollection> _tmpCollectionsRelation = _collectionCollections.get(_tmpKey_1);
            if (_tmpCollectionsRelation == null) {
              _tmpCollectionsRelation = new ArrayList<TWXCollection>();
              _collectionCollections.put(_tmpKey_1, _tmpCollectionsRelation);
            }
          }
        }
        // Rewinds to before the first row so the second moveToNext loop starts again at row 0;
        // without it the second pass would see no rows.
        _cursor.moveToPosition(-1);
        // Both fetches must finish before the second pass, because that pass only reads the lists
        // they fill. A key with no matching row keeps its empty list.
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyles);
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
        // Presized to the row count, since exactly one wrapper is added per cursor row.
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final TWXContentItem _item_1;
          final boolean _tmpIsFree;
          final boolean _tmpIsMostRecent;
          final boolean _tmpShowInToc;
          final boolean _tmpShowInBrowse;
          final boolean _tmpShowInDetail;
          final boolean _tmpHasContent;
          final long _tmpContentSize;
          final long _tmpContentVersion;
          final long _tmpDiskUsage;
          final long _tmpSortOrder;
          final Integer _tmpPublishedOn;
          // The item is built unless every selected column is NULL. Only a fully NULL row yields a
          // wrapper whose item is null, and its relation lists are still set below.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfArticleUrl) && _cursor.isNull(_cursorIndexOfSharingText) && _cursor.isNull(_cursorIndexOfTargetContentItemId) && _cursor.isNull(_cursorIndexOfIsFree) && _cursor.isNull(_cursorIndexOfIsMostRecent) && _cursor.isNull(_cursorIndexOfProductIdentifier) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfLastVisit) && _cursor.isNull(_cursorIndexOfShowInToc) && _cursor.isNull(_cursorIndexOfShowInBrowse) && _cursor.isNull(_cursorIndexOfShowInDetail) && _cursor.isNull(_cursorIndexOfHasContent) && _cursor.isNull(_cursorIndexOfContentData) && _cursor.isNull(_cursorIndexOfContentUrlString) && _cursor.isNull(_cursorIndexOfContentType) && _cursor.isNull(_cursorIndexOfTargetCollectionId) && _cursor.isNull(_cursorIndexOfContentTemplate) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfCellStyleId) && _cursor.isNull(_cursorIndexOfCollectionId) && _cursor.isNull(_cursorIndexOfContentVersion) && _cursor.isNull(_cursorIndexOfDiskUsage) && _cursor.isNull(_cursorIndexOfSortOrder) && _cursor.isNull(_cursorIndexOfPurchaseTitle) && _cursor.isNull(_cursorIndexOfPurchaseInfo) && _cursor.isNull(_cursorIndexOfTextLibrary) && _cursor.isNull(_cursorIndexOfImageLibrary) && _cursor.isNull(_cursorIndexOfPublishedOn))) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpArticle_url;
            _tmpArticle_url = _cursor.getString(_cursorIndexOfArticleUrl);
            final String _tmpSharing_text;
            _tmpSharing_text = _cursor.getString(_cursorIndexOfSharingText);
            final String _tmpTarget_content_item_id;
            _tmpTarget_content_item_id = _cursor.getString(_cursorIndexOfTargetContentItemId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFree);
            // Integer flags become booleans by testing for nonzero, so 1 and 2 both map to true
            // and 0 maps to false.
            _tmpIsFree = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
            _tmpIsMostRecent = _tmp_1 != 0;
            final String _tmpProduct_identifier;
            _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
            // content_size, content_version, disk_usage and sort_order are read as primitive longs
            // with no null check, unlike last_visit and published_on.
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final Long _tmp_2;
            // last_visit is read as a nullable Long so that a NULL column reaches
            // DateTypeConverter.toDate as null rather than as 0.
            if (_cursor.isNull(_cursorIndexOfLastVisit)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
            }
            final Date _tmpLastVisit;
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
            _tmpShowInToc = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
            // The WHERE clause only admits show_in_browse=1, so this flag is true for every item
            // returned here.
            _tmpShowInBrowse = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
            _tmpShowInDetail = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
            _tmpHasContent = _tmp_6 != 0;
            final String _tmpContent_data;
            _tmpContent_data = _cursor.getString(_cursorIndexOfContentData);
            final String _tmpContent_url_string;
            _tmpContent_url_string = _cursor.getString(_cursorIndexOfContentUrlString);
            final String _tmpContent_type;
            _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
            final String _tmpTarget_collection_id;
            _tmpTarget_collection_id = _cursor.getString(_cursorIndexOfTargetCollectionId);
            final String _tmpContent_template;
            _tmpContent_template = _cursor.getString(_cursorIndexOfContentTemplate);
            final String _tmpProject_id;
            _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpCell_style_id;
            // cell_style_id and target_collection_id are stored on the item and are also read
            // again further down as relation keys.
            _tmpCell_style_id = _cursor.getString(_cursorIndexOfCellStyleId);
            final String _tmpCollection_id;
            _tmpCollection_id = _cursor.getString(_cursorIndexOfCollectionId);
            _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
            _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
            _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
            final String _tmpPurchase_title;
            _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
            final String _tmpPurchase_info;
            _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
            final Map<String, String> _tmpText_library;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
            // text_library and image_library hold text that StringMapConverter turns into maps;
            // the raw column value, NULL included, is passed through as read.
            _tmpText_library = StringMapConverter.toMap(_tmp_7);
            final Map<String, String> _tmpImage_library;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
            _tmpImage_library = StringMapConverter.toMap(_tmp_8);
            // published_on stays null when the column is NULL and otherwise becomes a boxed
            // Integer.
            if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
              _tmpPublishedOn = null;
            } else {
              _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
            }
            // Arguments follow the constructor's parameter order, not the SELECT order: id,
            // project_id, collection_id, cell_style_id, then the two target ids, and so on. Many
            // neighbouring arguments are both Strings or both longs, so a swapped pair still
            // compiles and quietly stores values in the wrong fields.
            _item_1 = new TWXContentItem(_tmpId,_tmpProject_id,_tmpCollection_id,_tmpCell_style_id,_tmpTarget_content_item_id,_tmpTarget_collection_id,_tmpName,_tmpTitle,_tmpArticle_url,_tmpSharing_text,_tmpIsFree,_tmpIsMostRecent,_tmpProduct_identifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContent_data,_tmpContent_url_string,_tmpContent_type,_tmpContent_template,_tmpText_library,_tmpImage_library,_tmpDiskUsage,_tmpSortOrder,_tmpPurchase_title,_tmpPurchase_info,_tmpPublishedOn);
          }  else  {
            _item_1 = null;
          }
          ArrayList<TWXItemStyle> _tmpItemStylesCollection;
          final String _tmpKey_2;
          // Looks up the list filled for this row's cell_style_id. A NULL key falls through to a
          // fresh empty list, so itemStyle is never null.
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfCellStyleId);
            _tmpItemStylesCollection = _collectionItemStyles.get(_tmpKey_2);
          } else {
            _tmpItemStylesCollection = null;
          }
          if (_tmpItemStylesCollection == null) {
            _tmpItemStylesCollection = new ArrayList<TWXItemStyle>();
          }
          ArrayList<TWXCollection> _tmpCollectionsCollection;
          final String _tmpKey_3;
          // Uses the same lookup for target_collection_id. The collections list is likewise never
          // null, and it is empty when the row has no target or no collections row matched.
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_3);
          } else {
            _tmpCollectionsCollection = null;
          }
          if (_tmpCollectionsCollection == null) {
            _tmpCollectionsCollection = new ArrayList<TWXCollection>();
          }
          // Wrapper fields are assigned directly. The item may be null from the all-NULL case
          // above, while both lists are always non-null.
          final TWXContentItemWithRelation _tmpObject = new TWXContentItemWithRelation();
          _tmpObject.item = _item_1;
          _tmpObject.itemStyle = _tmpItemStylesCollection;
          _tmpObject.collections = _tmpCollectionsCollection;
          _result.add(_tmpObject);
        }
        // Marks the transaction successful only after every row is built. If anything above
        // throws, endTransaction runs without it and the exception propagates.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // The inner finally has already closed the cursor and released the statement by the time the
      // transaction ends.
      __db.endTransaction();
    }
  }

  // Fills each list in the map with TWXItemStyle objects whose id equals that list's key. It adds
  // to the existing lists instead of replacing them. An empty map returns at once without a query.
  private void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(
      ArrayMap<String, ArrayList<TWXItemStyle>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query the keys in batches of at most 999.
    if (_map.size() > 999) {
      // 999 matches SQLite's long-standing default limit on bound parameters per statement. Larger
      // maps are copied in chunks into a smaller map, and each chunk goes through this same
      // method, where it reaches the query path directly because it holds at most 999 keys. For
      // 2100 keys the chunks are 999, 999 and 102.
      final ArrayMap<String, ArrayList<TWXItemStyle>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each chunk holds the same list instances as the outer map, so styles added during a
        // chunk's fetch land in the caller's lists. clear() then only drops the chunk's
        // references.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk. It is non-empty only when the key count is not a multiple of
      // 999; for 1998 keys nothing is left here.
      if (_tmpIndex > 0) {
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds "... WHERE id IN (?,?,?)" with one placeholder per key. For three keys,
    // appendPlaceholders adds three comma-separated question marks.
    _stringBuilder.append("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement has one argument per key and no other bound values, hence the count starts at
    // zero.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set iteration order from index 1, matching the placeholders one to one. A
    // null key is bound as NULL.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The query runs inside whatever transaction the caller holds; getItemss calls it inside its
    // own.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the result has no id column, nothing can be matched to a key, so the method returns and
      // every list stays as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      // These lookups use getColumnIndex, which yields -1 for a missing column instead of
      // throwing. Each field below is set only when its column is present.
      final int _cursorIndexOfColSpan = CursorUtil.getColumnIndex(_cursor, "coll_span");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndex(_cursor, "project_id");
      final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndex(_cursor, "row_span");
      final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndex(_cursor, "row_height");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndex(_cursor, "background_color");
      final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndex(_cursor, "image_layers");
      final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndex(_cursor, "text_layers");
      final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndex(_cursor, "line_layers");
      final int _cursorIndexOfStatusLayers = CursorUtil.getColumnIndex(_cursor, "status_layers");
      final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndex(_cursor, "toc_style");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          // Rows whose id is not a key in this map are skipped. Each matching row appends a new
          // style object, so two rows with the same id would both be added.
          final ArrayList<TWXItemStyle> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final TWXItemStyle _item_1;
            // A fresh TWXItemStyle is built for each row and filled through setters. A field whose
            // column is absent keeps whatever the no-argument constructor gives it.
            _item_1 = new TWXItemStyle();
            if (_cursorIndexOfId != -1) {
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              _item_1.setId(_tmpId);
            }
            if (_cursorIndexOfColSpan != -1) {
              final Double _tmpColSpan;
              _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
              _item_1.setColSpan(_tmpColSpan);
            }
            if (_cursorIndexOfProjectId != -1) {
              final String _tmpProjectId;
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
              _item_1.setProjectId(_tmpProjectId);
            }
            if (_cursorIndexOfRowSpan != -1) {
              final Double _tmpRowSpan;
              _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
              _item_1.setRowSpan(_tmpRowSpan);
            }
            if (_cursorIndexOfRowHeight != -1) {
              final Double _tmpRowHeight;
              _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
              _item_1.setRowHeight(_tmpRowHeight);
            }
            if (_cursorIndexOfBackgroundColor != -1) {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
              // Text columns are decoded before being set: background_color through
              // ColorStyleConverter, the layer columns through the list converters, and toc_style
              // through TocStyleConverter.
              _item_1.setBackgroundColor(ColorStyleConverter.toTWXColor(_tmp));
            }
            if (_cursorIndexOfImageLayers != -1) {
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfImageLayers);
              _item_1.setImageLayers(ImageListLayerConverter.toList(_tmp_1));
            }
            if (_cursorIndexOfTextLayers != -1) {
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfTextLayers);
              _item_1.setTextLayers(ListTextLayerConverter.toList(_tmp_2));
            }
            if (_cursorIndexOfLineLayers != -1) {
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfLineLayers);
              _item_1.setLineLayers(ListLineLayerConverter.toList(_tmp_3));
            }
            if (_cursorIndexOfStatusLayers != -1) {
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfStatusLayers);
              // status_layers is decoded with the text-layer list converter, so this column must
              // hold the format ListTextLayerConverter reads.
              _item_1.setStatusLayers(ListTextLayerConverter.toList(_tmp_4));
            }
            if (_cursorIndexOfTocStyle != -1) {
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfTocStyle);
              _item_1.setTocStyle(TocStyleConverter.toTocStyle(_tmp_5));
            }
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed in finally, so the early return on a missing id column still closes
      // it.
      _cursor.close();
    }
  }

  // Uses the same batching, placeholder binding and key matching as the item-style fetch. Each
  // matching collections row is built through the TWXCollection constructor instead of setters,
  // and the built collections are added to the list already in the map.
  private void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(
      ArrayMap<String, ArrayList<TWXCollection>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query the keys in batches of at most 999.
    if (_map.size() > 999) {
      final ArrayMap<String, ArrayList<TWXCollection>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // Recursing on a chunk of at most 999 keys runs the query path directly. Because the
          // chunk shares list instances with _map, results reach the caller's lists.
          __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // An absent id column means no row can be matched, so all lists are left unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndex(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndex(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndex(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndex(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndex(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndex(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndex(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndex(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndex(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndex(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndex(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndex(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndex(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndex(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndex(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndex(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndex(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndex(_cursor, "is_hamburger_menu");
      while (_cursor.moveToNext()) {
        // Rows with a NULL id or an id not present in the map are skipped. Every other row
        // produces one new TWXCollection.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          final ArrayList<TWXCollection> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final TWXCollection _item_1;
            final String _tmpId;
            // When a column is absent, the value falls back to null for Strings and nullable
            // Integer or Boolean fields, to false for primitive flags, and to 0 for sort_order.
            if (_cursorIndexOfId == -1) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCollection_style_id;
            if (_cursorIndexOfCollectionStyleId == -1) {
              _tmpCollection_style_id = null;
            } else {
              _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
            }
            final String _tmpProject_id;
            if (_cursorIndexOfProjectId == -1) {
              _tmpProject_id = null;
            } else {
              _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
            }
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTitle;
            if (_cursorIndexOfTitle == -1) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final Boolean _tmpIs_free;
            final Integer _tmp;
            // is_free is kept tri-state: an absent column or a NULL value gives null, 0 gives
            // false, and any other number gives true. The other flags are primitive and read
            // through getInt with no null check.
            if (_cursorIndexOfIsFree == -1) {
              _tmp = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsFree)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
              }
            }
            _tmpIs_free = _tmp == null ? null : _tmp != 0;
            final boolean _tmpIs_most_recent;
            if (_cursorIndexOfIsMostRecent == -1) {
              _tmpIs_most_recent = false;
            } else {
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
              _tmpIs_most_recent = _tmp_1 != 0;
            }
            final boolean _tmpIs_root;
            if (_cursorIndexOfIsRoot == -1) {
              _tmpIs_root = false;
            } else {
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
              _tmpIs_root = _tmp_2 != 0;
            }
            final boolean _tmpRequires_entitlements;
            if (_cursorIndexOfRequiresEntitlements == -1) {
              _tmpRequires_entitlements = false;
            } else {
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
              _tmpRequires_entitlements = _tmp_3 != 0;
            }
            final String _tmpProduct_identifier;
            if (_cursorIndexOfProductIdentifier == -1) {
              _tmpProduct_identifier = null;
            } else {
              _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
            }
            final String _tmpSort_mode;
            if (_cursorIndexOfSortMode == -1) {
              _tmpSort_mode = null;
            } else {
              _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
            }
            final String _tmpOpen_collection_as;
            if (_cursorIndexOfOpenCollectionAs == -1) {
              _tmpOpen_collection_as = null;
            } else {
              _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
            }
            final String _tmpPrevious_open_collection_as;
            if (_cursorIndexOfPreviousOpenCollectionAs == -1) {
              _tmpPrevious_open_collection_as = null;
            } else {
              _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
            }
            final long _tmpSort_order;
            // sort_order is the only numeric long here. It falls back to 0 when the column is
            // absent from the result.
            if (_cursorIndexOfSortOrder == -1) {
              _tmpSort_order = 0;
            } else {
              _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
            }
            final String _tmpPurchase_title;
            if (_cursorIndexOfPurchaseTitle == -1) {
              _tmpPurchase_title = null;
            } else {
              _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
            }
            final String _tmpPurchase_info;
            if (_cursorIndexOfPurchaseInfo == -1) {
              _tmpPurchase_info = null;
            } else {
              _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
            }
            final boolean _tmpIs_offline;
            if (_cursorIndexOfIsOffline == -1) {
              _tmpIs_offline = false;
            } else {
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
              _tmpIs_offline = _tmp_4 != 0;
            }
            final boolean _tmpIs_atomic;
            if (_cursorIndexOfIsAtomic == -1) {
              _tmpIs_atomic = false;
            } else {
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
              _tmpIs_atomic = _tmp_5 != 0;
            }
            final Integer _tmpPublished_on;
            // published_on and created_on are nullable Integers, so an absent column and a NULL
            // value both give null.
            if (_cursorIndexOfPublishedOn == -1) {
              _tmpPublished_on = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                _tmpPublished_on = null;
              } else {
                _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
              }
            }
            final Integer _tmpCreated_on;
            if (_cursorIndexOfCreatedOn == -1) {
              _tmpCreated_on = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
                _tmpCreated_on = null;
              } else {
                _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
              }
            }
            final boolean _tmpIs_hamburger_menu;
            if (_cursorIndexOfIsHamburgerMenu == -1) {
              _tmpIs_hamburger_menu = false;
            } else {
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
              _tmpIs_hamburger_menu = _tmp_6 != 0;
            }
            // Arguments follow the constructor order, which here matches the SELECT column order
            // from id through is_hamburger_menu.
            _item_1 = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closing in finally covers the normal path, the early return on a missing id column, and a
      // converter or cursor exception.
      _cursor.close();
    }
  }
}
