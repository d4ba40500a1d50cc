/*
 * Loads content items by a list of ids and attaches to each one its item styles, matched on
 * cell_style_id, and its collections, matched on target_collection_id. getItemss runs one query on
 * content_items and walks the cursor once to gather the distinct relation keys into two ArrayMaps.
 * It hands each map to a private fetch helper that fills the map's lists from item_styles or
 * collections, then rewinds and walks the cursor again to build the result objects from the filled
 * maps. The three queries run inside one transaction that getItemss opens and closes, so the
 * helpers are meant to be called only from there. Each helper splits its key set into batches when
 * it exceeds the bind parameter limit and calls itself on each batch.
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
 * Implements the TWXSearchDao lookup on top of a RoomDatabase; its only state is the database
 * reference, so one instance can serve repeated calls.
 */
public final class TWXSearchDao_Impl implements TWXSearchDao {
  /**
   * The database that every query and transaction in this class goes through; it is set once in
   * the constructor and never reassigned.
   */
  private final RoomDatabase __db;

  /**
   * Takes a database the caller owns; nothing in this class opens or closes it.
   */
  public TWXSearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns one wrapper per content_items row whose id is in itemIds, in the order the query
   * yields them; ids with no matching row produce no entry, and duplicate ids in the input only
   * repeat a bound value.
   */
  @Override
  public List<TWXContentItemWithRelation> getItemss(List<String> itemIds) {
    // The SQL is assembled at call time because the number of placeholders depends on how many ids
    // are passed.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM content_items ci WHERE ci.id IN (");
    // itemIds must not be null, since its size is read directly; that size fixes both the
    // placeholder count and the bound argument count below.
    final int _inputSize = itemIds.size();
    // appendPlaceholders writes one "?" per id, comma separated; for three ids the text becomes
    // "... WHERE ci.id IN (?,?,?) ".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the placeholder count, so every "?" gets exactly one bound value;
    // for three ids this is 3 and binding uses indexes 1, 2 and 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at 1, not 0; a null id is bound as SQL NULL instead of being
    // skipped, which keeps every later position aligned with its placeholder.
    int _argIndex = 1;
    for (String _item : itemIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Checks that the caller is not inside a suspending transaction, a precondition for this
    // blocking call before it opens its own transaction.
    __db.assertNotSuspendingTransaction();
    // The main query and both relation queries run inside this transaction, so the items, styles
    // and collections are read from one consistent view; it is marked successful only after the
    // result list is complete, and endTransaction in the outer finally closes it on every path,
    // including exceptions.
    __db.beginTransaction();
    try {
      // The cursor is read twice, once to collect keys and once to build objects, so the code
      // relies on being able to rewind it with moveToPosition.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column indexes are resolved once before looping; getColumnIndexOrThrow fails the whole
        // call if the SELECT * result lacks any expected column, unlike the relation helpers,
        // which tolerate missing columns.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
        final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
        final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
        final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
        final int _cursorIndexOfTargettedCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
        final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
        final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
        final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
        final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
        final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
        final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
        final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
        final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
        final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
        final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
        final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
        final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
        final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
        final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
        final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
        final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
        final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
        final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
        // Each map goes from a relation key to the list that will receive the related rows; the
        // keys are registered here, the fetch helpers fill the lists, and the second pass reads
        // them back.
        final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyle = new ArrayMap<>();
        final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<>();
        // The first pass only registers keys: a key seen on several rows is stored once, so those
        // rows later share the same list object.
        while (_cursor.moveToNext()) {
          // A NULL cell_style_id is read as null and skipped, so items without a style add no key
          // to the style map.
          final String _tmpKey = _cursor.isNull(_cursorIndexOfCellStyleId) ? null : _cursor.getString(_cursorIndexOfCellStyleId);
          if (_tmpKey != null) {
            ArrayList<TWXItemStyle> _tmpItemStyleRel = _collectionItemStyle.get(_tmpKey);
            if (_tmpItemStyleRel == null) {
              _tmpItemStyleRel = new ArrayList<TWXItemStyle>();
              _collectionItemStyle.put(_tmpKey, _tmpItemStyleRel);
            }
          }
          // The same registration is done for target_collection_id, filling the second map; a NULL
          // value again adds nothing.
          final String _tmpKey_1 = _cursor.isNull(_cursorIndexOfTargettedCollectionId) ? null : _cursor.getString(_cursorIndexOfTargettedCollectionId);
          if (_tmpKey_1 != null) {
            ArrayList<TWXCollection> _tmpCollectionsRel = _collectionCollections.get(_tmpKey_1);
            if (_tmpCollectionsRel == null) {
              _tmpCollectionsRel = new ArrayList<TWXCollection>();
              _collectionCollections.put(_tmpKey_1, _tmpCollectionsRel);
            }
          }
        }
        // Rewinds to before the first row so that the second while loop starts again from row 0.
        _cursor.moveToPosition(-1);
        // Both helpers must run before the second pass, because that pass reads the lists they
        // fill; they change the lists in place and return nothing.
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyle);
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
        // Capacity is sized to the row count, since exactly one wrapper is added for each row.
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TWXContentItemWithRelation _item_1;
          final TWXContentItem _tmpItem;
          // The content item is left null only when every one of the selected columns is NULL; a
          // single non-null column is enough to build it.
          final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfCollectionId) && _cursor.isNull(_cursorIndexOfCellStyleId) && _cursor.isNull(_cursorIndexOfTargetContentItemId) && _cursor.isNull(_cursorIndexOfTargettedCollectionId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfArticleUrl) && _cursor.isNull(_cursorIndexOfSharingText) && _cursor.isNull(_cursorIndexOfIsFree) && _cursor.isNull(_cursorIndexOfIsMostRecent) && _cursor.isNull(_cursorIndexOfProductIdentifier) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentVersion) && _cursor.isNull(_cursorIndexOfLastVisit) && _cursor.isNull(_cursorIndexOfShowInToc) && _cursor.isNull(_cursorIndexOfShowInBrowse) && _cursor.isNull(_cursorIndexOfShowInDetail) && _cursor.isNull(_cursorIndexOfHasContent) && _cursor.isNull(_cursorIndexOfContentData) && _cursor.isNull(_cursorIndexOfContentUrlString) && _cursor.isNull(_cursorIndexOfContentType) && _cursor.isNull(_cursorIndexOfContentTemplate) && _cursor.isNull(_cursorIndexOfTextLibrary) && _cursor.isNull(_cursorIndexOfImageLibrary) && _cursor.isNull(_cursorIndexOfDiskUsage) && _cursor.isNull(_cursorIndexOfSortOrder) && _cursor.isNull(_cursorIndexOfPurchaseTitle) && _cursor.isNull(_cursorIndexOfPurchaseInfo) && _cursor.isNull(_cursorIndexOfPublishedOn);
          if (_tmpIsNull) {
            _tmpItem = null;
          } else {
            // Each text column is null-checked first, so a NULL column becomes a Java null rather
            // than being read with getString.
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final String _tmpCollectionId;
            if (_cursor.isNull(_cursorIndexOfCollectionId)) {
              _tmpCollectionId = null;
            } else {
              _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
            }
            final String _tmpCellStyleId;
            if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
              _tmpCellStyleId = null;
            } else {
              _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
            }
            final String _tmpTargettedContentItemId;
            if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
              _tmpTargettedContentItemId = null;
            } else {
              _tmpTargettedContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
            }
            final String _tmpTargettedCollectionId;
            if (_cursor.isNull(_cursorIndexOfTargettedCollectionId)) {
              _tmpTargettedCollectionId = null;
            } else {
              _tmpTargettedCollectionId = _cursor.getString(_cursorIndexOfTargettedCollectionId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpArticleUrlString;
            if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
              _tmpArticleUrlString = null;
            } else {
              _tmpArticleUrlString = _cursor.getString(_cursorIndexOfArticleUrl);
            }
            final String _tmpSharingText;
            if (_cursor.isNull(_cursorIndexOfSharingText)) {
              _tmpSharingText = null;
            } else {
              _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
            }
            // Flags are stored as integers; any nonzero value counts as true, so 1 and 2 both give
            // true and only 0 gives false.
            final boolean _tmpIsFree;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp != 0;
            final boolean _tmpIsMostRecent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
            _tmpIsMostRecent = _tmp_1 != 0;
            final String _tmpProductIdentifier;
            if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
              _tmpProductIdentifier = null;
            } else {
              _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
            }
            // Size, version, disk usage and sort order are read straight into primitive longs
            // without a null check.
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final long _tmpContentVersion;
            _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
            // last_visit is read into a nullable Long so that a NULL column reaches
            // DateTypeConverter as null rather than as a number.
            final Date _tmpLastVisit;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastVisit)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
            }
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
            final boolean _tmpShowInToc;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
            _tmpShowInToc = _tmp_3 != 0;
            final boolean _tmpShowInBrowser;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
            _tmpShowInBrowser = _tmp_4 != 0;
            final boolean _tmpShowInDetail;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
            _tmpShowInDetail = _tmp_5 != 0;
            final boolean _tmpHasContent;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
            _tmpHasContent = _tmp_6 != 0;
            final String _tmpContentData;
            if (_cursor.isNull(_cursorIndexOfContentData)) {
              _tmpContentData = null;
            } else {
              _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
            }
            final String _tmpContentUrlString;
            if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
              _tmpContentUrlString = null;
            } else {
              _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
            }
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpContentTemplate;
            if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
              _tmpContentTemplate = null;
            } else {
              _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
            }
            // text_library and image_library hold strings that StringMapConverter turns into maps;
            // a NULL column is passed on as null.
            final Map<String, String> _tmpTextLibrary;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
            }
            _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
            final Map<String, String> _tmpImageLibrary;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
            }
            _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
            final long _tmpDiskUsage;
            _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
            final long _tmpSortOrder;
            _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
            final String _tmpPurchaseTitle;
            if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
              _tmpPurchaseTitle = null;
            } else {
              _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
            }
            final String _tmpPurchaseInfo;
            if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
              _tmpPurchaseInfo = null;
            } else {
              _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
            }
            // published_on is kept as a nullable Integer, so a NULL column stays null instead of
            // becoming 0.
            final Integer _tmpPublishedOn;
            if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
              _tmpPublishedOn = null;
            } else {
              _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
            }
            // The constructor takes all thirty-one values by position, so their order here must
            // match its parameter order; swapping two arguments of the same type would still
            // compile but would store values in the wrong fields.
            _tmpItem = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargettedContentItemId,_tmpTargettedCollectionId,_tmpName,_tmpTitle,_tmpArticleUrlString,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowser,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
          }
          // The style list is looked up again by the row's cell_style_id; because the first pass
          // registered every non-null key, a non-null key always finds the list the helper filled.
          ArrayList<TWXItemStyle> _tmpItemStyleCollection;
          final String _tmpKey_2;
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfCellStyleId);
            _tmpItemStyleCollection = _collectionItemStyle.get(_tmpKey_2);
          } else {
            _tmpItemStyleCollection = null;
          }
          // A row with no cell_style_id gets a fresh empty list, and one whose key matched no
          // item_styles row gets its registered but still empty list, so itemStyle is never null
          // in the result.
          if (_tmpItemStyleCollection == null) {
            _tmpItemStyleCollection = new ArrayList<TWXItemStyle>();
          }
          // The same lookup is done for collections, keyed by target_collection_id; a null key
          // yields a new empty list, so collections is never null either.
          ArrayList<TWXCollection> _tmpCollectionsCollection;
          final String _tmpKey_3;
          if (!_cursor.isNull(_cursorIndexOfTargettedCollectionId)) {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfTargettedCollectionId);
            _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_3);
          } else {
            _tmpCollectionsCollection = null;
          }
          if (_tmpCollectionsCollection == null) {
            _tmpCollectionsCollection = new ArrayList<TWXCollection>();
          }
          // Rows that share a key receive the same list instance, so changing one wrapper's
          // itemStyle or collections list changes it for the others too.
          _item_1 = new TWXContentItemWithRelation();
          _item_1.item = _tmpItem;
          _item_1.itemStyle = _tmpItemStyleCollection;
          _item_1.collections = _tmpCollectionsCollection;
          _result.add(_item_1);
        }
        // Reached only after every row was built; an exception before this line leaves the
        // transaction unmarked, and endTransaction then rolls it back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor and the statement are released on every path, whether building the list
        // succeeded or threw.
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Always ends the transaction begun above, whether the result was returned or an exception
      // escaped.
      __db.endTransaction();
    }
  }

  /**
   * Fills each list in _map with the item_styles rows whose id equals that list's key; keys with
   * no matching row leave their list empty. It adds to the lists already in the map and never
   * replaces them, which is how the results reach getItemss.
   */
  private void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(
      ArrayMap<String, ArrayList<TWXItemStyle>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // There is nothing to query when no item had a cell_style_id.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite caps the number of bind parameters in one statement, so a larger key set is split
    // into batches no bigger than MAX_BIND_PARAMETER_CNT, and each batch goes through this method
    // again; with a limit of 999 and 2,500 keys the batches hold 999, 999 and 502 keys.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<TWXItemStyle>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The batch map stores the same list objects as _map, so rows added by the recursive call
        // land in the caller's lists without any copying back.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is flushed at once and a fresh map started; each batch holds at most the
        // limit, so the recursive call never needs to split again.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial batch; it is skipped when the key count is an exact multiple of
      // the limit, because the loop has already flushed every key.
      if(_tmpIndex > 0) {
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
      }
      // Returns here because the batched calls handled all keys; falling through would bind more
      // parameters than the limit allows.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are listed by name rather than with *, and the IN list is filled below with one
    // placeholder per key.
    _stringBuilder.append("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the key set's iteration order; any order works, since rows are matched back
    // to lists by their id column and not by position.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs inside the transaction that getItemss already opened, so it sees the same data as the
    // content_items query.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the result has no id column, rows cannot be matched to keys, so the lists are left as
      // they are.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each optional column resolves to -1 when absent, and its setter is then skipped, so the
      // style keeps whatever value its no-argument constructor gives that field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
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
      // Rows are matched to lists by their id; a row whose id is NULL or not a key in _map is
      // ignored.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.isNull(_itemKeyIndex) ? null : _cursor.getString(_itemKeyIndex);
        if (_tmpKey != null) {
          final ArrayList<TWXItemStyle> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final TWXItemStyle _item_1;
            // A new style object is created for each matching row and filled through setters
            // rather than a constructor.
            _item_1 = new TWXItemStyle();
            if (_cursorIndexOfId != -1) {
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              _item_1.setId(_tmpId);
            }
            // Span and height columns are read as doubles with no null check.
            if (_cursorIndexOfColSpan != -1) {
              _item_1.setColSpan(_cursor.getDouble(_cursorIndexOfColSpan));
            }
            if (_cursorIndexOfProjectId != -1) {
              final String _tmpProjectId;
              if (_cursor.isNull(_cursorIndexOfProjectId)) {
                _tmpProjectId = null;
              } else {
                _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
              }
              _item_1.setProjectId(_tmpProjectId);
            }
            if (_cursorIndexOfRowSpan != -1) {
              _item_1.setRowSpan(_cursor.getDouble(_cursorIndexOfRowSpan));
            }
            if (_cursorIndexOfRowHeight != -1) {
              _item_1.setRowHeight(_cursor.getDouble(_cursorIndexOfRowHeight));
            }
            if (_cursorIndexOfBackgroundColor != -1) {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
              }
              // Colour, layer and table-of-contents columns hold strings that the converters turn
              // into objects; a NULL column is passed to the converter as null.
              _item_1.setBackgroundColor(ColorStyleConverter.toTWXColor(_tmp));
            }
            if (_cursorIndexOfImageLayers != -1) {
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfImageLayers)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfImageLayers);
              }
              _item_1.setImageLayers(ImageListLayerConverter.toList(_tmp_1));
            }
            if (_cursorIndexOfTextLayers != -1) {
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfTextLayers)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfTextLayers);
              }
              _item_1.setTextLayers(ListTextLayerConverter.toList(_tmp_2));
            }
            if (_cursorIndexOfLineLayers != -1) {
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfLineLayers)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfLineLayers);
              }
              _item_1.setLineLayers(ListLineLayerConverter.toList(_tmp_3));
            }
            if (_cursorIndexOfStatusLayers != -1) {
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfStatusLayers)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfStatusLayers);
              }
              // status_layers is decoded with ListTextLayerConverter, the same converter used for
              // text_layers.
              _item_1.setStatusLayers(ListTextLayerConverter.toList(_tmp_4));
            }
            if (_cursorIndexOfTocStyle != -1) {
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfTocStyle)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfTocStyle);
              }
              _item_1.setTocStyle(TocStyleConverter.toTocStyle(_tmp_5));
            }
            // Appending instead of replacing means each list gathers one style per matching row.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return when there is no id column.
      _cursor.close();
    }
  }

  /**
   * Fills each list in _map with the collections rows whose id equals that list's key, using the
   * same empty check, batching and append-into-existing-lists scheme as the item style helper.
   */
  private void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(
      ArrayMap<String, ArrayList<TWXCollection>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More keys than MAX_BIND_PARAMETER_CNT are split into batches that share the caller's lists
    // and are fetched by recursive calls, exactly as for item styles.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<TWXCollection>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Twenty-one named columns are selected, and the IN list gets one placeholder per distinct
    // target_collection_id.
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
    // Runs inside the transaction opened by getItemss, so it reads the same consistent view as the
    // content_items query.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without an id column no row can be matched to a key, so nothing is added.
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
      final int _cursorIndexOfSorting = CursorUtil.getColumnIndex(_cursor, "sort_mode");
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
      // Rows whose id is NULL or absent from _map are skipped; every other row becomes one
      // TWXCollection appended to its key's list.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.isNull(_itemKeyIndex) ? null : _cursor.getString(_itemKeyIndex);
        if (_tmpKey != null) {
          final ArrayList<TWXCollection> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final TWXCollection _item_1;
            final String _tmpId;
            // Unlike the item style helper, a missing column here becomes an explicit default
            // passed to the constructor: null for strings and nullable numbers, false for most
            // flags and 0 for sort order.
            if (_cursorIndexOfId == -1) {
              _tmpId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
            }
            final String _tmpCollectionStyleId;
            if (_cursorIndexOfCollectionStyleId == -1) {
              _tmpCollectionStyleId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
                _tmpCollectionStyleId = null;
              } else {
                _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
              }
            }
            final String _tmpProjectId;
            if (_cursorIndexOfProjectId == -1) {
              _tmpProjectId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfProjectId)) {
                _tmpProjectId = null;
              } else {
                _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
              }
            }
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
            }
            final String _tmpTitle;
            if (_cursorIndexOfTitle == -1) {
              _tmpTitle = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
            }
            final Boolean _tmpIsFree;
            final Integer _tmp;
            if (_cursorIndexOfIsFree == -1) {
              _tmp = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsFree)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
              }
            }
            // is_free keeps three states: NULL or a missing column gives null, 0 gives false, and
            // any other value gives true.
            _tmpIsFree = _tmp == null ? null : _tmp != 0;
            final boolean _tmpIsMostRecent;
            final Integer _tmp_1;
            if (_cursorIndexOfIsMostRecent == -1) {
              _tmp_1 = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsMostRecent)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
              }
            }
            // The remaining flags collapse NULL and a missing column to false, so only a stored
            // nonzero value gives true; for example, is_most_recent NULL yields false while
            // is_free NULL yields null.
            _tmpIsMostRecent = _tmp_1 != null && _tmp_1 != 0;
            final boolean _tmpIsRoot;
            final Integer _tmp_2;
            if (_cursorIndexOfIsRoot == -1) {
              _tmp_2 = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsRoot)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
              }
            }
            _tmpIsRoot = _tmp_2 != null && _tmp_2 != 0;
            final boolean _tmpRequiresEntitlements;
            final Integer _tmp_3;
            if (_cursorIndexOfRequiresEntitlements == -1) {
              _tmp_3 = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfRequiresEntitlements)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
              }
            }
            _tmpRequiresEntitlements = _tmp_3 != null && _tmp_3 != 0;
            final String _tmpProductIdentifier;
            if (_cursorIndexOfProductIdentifier == -1) {
              _tmpProductIdentifier = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                _tmpProductIdentifier = null;
              } else {
                _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
              }
            }
            final String _tmpSorting;
            if (_cursorIndexOfSorting == -1) {
              _tmpSorting = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfSorting)) {
                _tmpSorting = null;
              } else {
                _tmpSorting = _cursor.getString(_cursorIndexOfSorting);
              }
            }
            final String _tmpOpenCollectionAs;
            if (_cursorIndexOfOpenCollectionAs == -1) {
              _tmpOpenCollectionAs = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
                _tmpOpenCollectionAs = null;
              } else {
                _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
              }
            }
            final String _tmpPreviousOpenCollectionAs;
            if (_cursorIndexOfPreviousOpenCollectionAs == -1) {
              _tmpPreviousOpenCollectionAs = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
                _tmpPreviousOpenCollectionAs = null;
              } else {
                _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
              }
            }
            // sort_order has no null check; only a missing column falls back to 0.
            final long _tmpSortOrder;
            if (_cursorIndexOfSortOrder == -1) {
              _tmpSortOrder = 0;
            } else {
              _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
            }
            final String _tmpPurchaseTitle;
            if (_cursorIndexOfPurchaseTitle == -1) {
              _tmpPurchaseTitle = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                _tmpPurchaseTitle = null;
              } else {
                _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
              }
            }
            final String _tmpPurchaseInfo;
            if (_cursorIndexOfPurchaseInfo == -1) {
              _tmpPurchaseInfo = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                _tmpPurchaseInfo = null;
              } else {
                _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
              }
            }
            final boolean _tmpOffline;
            final Integer _tmp_4;
            if (_cursorIndexOfIsOffline == -1) {
              _tmp_4 = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsOffline)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
              }
            }
            _tmpOffline = _tmp_4 != null && _tmp_4 != 0;
            final boolean _tmpIsAtomic;
            final Integer _tmp_5;
            if (_cursorIndexOfIsAtomic == -1) {
              _tmp_5 = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsAtomic)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
              }
            }
            _tmpIsAtomic = _tmp_5 != null && _tmp_5 != 0;
            // published_on and created_on stay nullable Integers, so a NULL column is kept as null
            // rather than 0.
            final Integer _tmpPublishedOn;
            if (_cursorIndexOfPublishedOn == -1) {
              _tmpPublishedOn = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                _tmpPublishedOn = null;
              } else {
                _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
              }
            }
            final Integer _tmpCreatedOn;
            if (_cursorIndexOfCreatedOn == -1) {
              _tmpCreatedOn = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
                _tmpCreatedOn = null;
              } else {
                _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
              }
            }
            final boolean _tmpIsHamburgerMenu;
            final Integer _tmp_6;
            if (_cursorIndexOfIsHamburgerMenu == -1) {
              _tmp_6 = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfIsHamburgerMenu)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
              }
            }
            _tmpIsHamburgerMenu = _tmp_6 != null && _tmp_6 != 0;
            // The constructor receives twenty-one values by position, whose order must match its
            // parameters; several neighbouring arguments share a type, so a swap would compile
            // without any warning.
            _item_1 = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSorting,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
            // Added to the caller's list in place; an item whose target_collection_id matched one
            // row ends up with that single collection in its collections list.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return taken when the id column is
      // missing.
      _cursor.close();
    }
  }
}
