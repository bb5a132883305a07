/*
 * Opens and maintains the app's Room database and hands out its DAOs. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates every table on a new file, drops them on a destructive
 * migration, checks after a migration that every table exists, and on each open keeps the database
 * and starts invalidation tracking. TABLES is shared by dropping, validation, invalidation
 * tracking and clearAllTables, so a new table must be added both to createAllTables and to TABLES.
 * Each DAO is built on first request and then reused for the life of this database instance.
 */
package com.minovex.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.minovex.data.db.dao.AchieveDao;
import com.minovex.data.db.dao.AchieveDaoImpl;
import com.minovex.data.db.dao.BonusDao;
import com.minovex.data.db.dao.BonusDaoImpl;
import com.minovex.data.db.dao.CacheDao;
import com.minovex.data.db.dao.CacheDaoImpl;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.CategoryDaoImpl;
import com.minovex.data.db.dao.DraftDao;
import com.minovex.data.db.dao.DraftDaoImpl;
import com.minovex.data.db.dao.FinishedDao;
import com.minovex.data.db.dao.FinishedDaoImpl;
import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.dao.ImageCacheDaoImpl;
import com.minovex.data.db.dao.ImgBriefDao;
import com.minovex.data.db.dao.ImgBriefDaoImpl;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.ImgDaoImpl;
import com.minovex.data.db.dao.ImgDetailDao;
import com.minovex.data.db.dao.ImgDetailDaoImpl;
import com.minovex.data.db.dao.ImgProgressDao;
import com.minovex.data.db.dao.ImgProgressDaoImpl;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.MyWorkDaoImpl;
import com.minovex.data.db.dao.RecentDao;
import com.minovex.data.db.dao.RecentDaoImpl;
import com.minovex.data.db.dao.StatDao;
import com.minovex.data.db.dao.StatDaoImpl;
import com.minovex.data.db.dao.SyncUpTaskDao;
import com.minovex.data.db.dao.SyncUpTaskDaoImpl;
import com.minovex.data.db.dao.TagDao;
import com.minovex.data.db.dao.TagDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room looks up by name for ColorDatabase, written by hand in the form
 * Room 2.6.1 generates (no annotation processor runs in this build). Schema version 16; upgrades
 * from older versions go through the migrations added in ColorImageRepo.init3.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ColorDatabase_Impl extends ColorDatabase {

  // Passed to the delegate below, so a file whose stored version is lower is upgraded through
  // migrations when opened. Raising it needs matching migrations and matching changes to
  // createAllTables, TABLES and IDENTITY_HASH.
  static final int VERSION = 16;

  /**
   * Stored in room_master_table. Any text works as long as it stays the same for this schema;
   * change it whenever the tables below change.
   */
  static final String IDENTITY_HASH = "c0l0rdb16a7e3b2f91d4c85e6a0b9d2f";

  /**
   * Every table of version 16, in creation order.
   */
  static final String[] TABLES = {"color_imgs", "bonus_record", "img_download_cache",
      "unlock_record", "img_classify", "bonus_imgs", "bonus_linkid", "sync_up_task_cache",
      "category", "img_cache", "pic_status", "analyze_record", "achieve_record", "img_progress",
      "mywork_imgs", "img_record"};

  // These DAO fields are volatile because each getter reads them without a lock first. Volatile
  // lets another thread see the fully built instance rather than a half-published one.
  private volatile ImgDao _imgDao;

  private volatile FinishedDao _finishedDao;

  private volatile ImgDetailDao _imgDetailDao;

  private volatile RecentDao _recentDao;

  private volatile BonusDao _bonusDao;

  private volatile SyncUpTaskDao _syncUpTaskDao;

  private volatile MyWorkDao _myWorkDao;

  private volatile ImgBriefDao _imgBriefDao;

  private volatile TagDao _tagDao;

  private volatile CacheDao _cacheDao;

  private volatile ImageCacheDao _imageCacheDao;

  private volatile CategoryDao _categoryDao;

  private volatile StatDao _statDao;

  private volatile DraftDao _draftDao;

  private volatile AchieveDao _achieveDao;

  private volatile ImgProgressDao _imgProgressDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // IDENTITY_HASH is given both as the current and the legacy hash. When an existing file is
    // opened, Room compares the hash stored in room_master_table with these values and refuses to
    // open the file if neither matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running this on a file that already holds some of
        // the tables does not fail, though an existing table keeps its old columns. The order here
        // matches TABLES.
        db.execSQL("CREATE TABLE IF NOT EXISTS `color_imgs` (`id` TEXT NOT NULL, `png` TEXT, `zip_file` TEXT, `gif` TEXT, `pdf` TEXT, `region` TEXT, `publish` INTEGER NOT NULL, `colorPlan` TEXT, `center` TEXT, `day` INTEGER NOT NULL, `coloredUrls` TEXT, `type` TEXT, `access` INTEGER NOT NULL DEFAULT 0, `sizeType` TEXT, `thumbnail` TEXT, `quotes` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bonus_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `linkId` TEXT, `imgId` TEXT, `claim_time` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_download_cache` (`img_id` TEXT NOT NULL, `origin` TEXT, `region` TEXT, `colored` TEXT, PRIMARY KEY(`img_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `unlock_record` (`img_id` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_classify` (`img_id` TEXT NOT NULL, `classify` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`img_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bonus_imgs` (`img_id` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`img_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bonus_linkid` (`link_id` TEXT NOT NULL, PRIMARY KEY(`link_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_up_task_cache` (`id` TEXT NOT NULL, `cache_file_key` TEXT, `task_type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` TEXT NOT NULL, `name` TEXT, `stat_name` TEXT, `tag` TEXT, `hidden` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_cache` (`url` TEXT NOT NULL, `file_name` TEXT, `size` INTEGER NOT NULL, `etag` TEXT, `image_id` TEXT, `type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `pic_status` (`pic_id` TEXT NOT NULL, `flags` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`pic_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `analyze_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pic_id` TEXT, `claim_id` TEXT, `type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `achieve_record` (`achieve_id` TEXT NOT NULL, PRIMARY KEY(`achieve_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_progress` (`img_id` TEXT NOT NULL, `progress_json` TEXT, PRIMARY KEY(`img_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `mywork_imgs` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `artifact` TEXT, `lastModified` INTEGER NOT NULL, `sizeType` INTEGER NOT NULL, `lotLv` TEXT, `progress` INTEGER NOT NULL, `quotes` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_record` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `img_id` TEXT)");
        // The master table holds one row, id 42, with the identity hash. INSERT OR REPLACE
        // overwrites that row rather than adding a second one.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only tables named in TABLES are dropped. A table created above but left out of TABLES
        // would survive a destructive migration, and its CREATE IF NOT EXISTS would then keep the
        // old schema.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // The callback list is read once into a local, so the null check and the loop see the same
        // list.
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs the builder's callbacks only after createAllTables has built a fresh file. An
        // upgraded file does not reach this point.
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker starts, because the tracker and the
        // callbacks that follow work on the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // No work runs before a migration; the migrations themselves do all schema changes.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Nothing runs after a migration either; the check in onValidateSchema follows instead.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      /**
       * Lenient check after a migration: every table of version 16 must exist. Columns are not
       * compared, unlike Room's generated check.
       */
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final Set<String> _existing = new HashSet<String>();
        // Lists every table in the file, including room_master_table and SQLite's own tables.
        // Tables not in TABLES are ignored, so extra tables left by old versions do not fail the
        // check.
        final Cursor _cursor = db.query("SELECT name FROM sqlite_master WHERE type = ?", new Object[] {"table"});
        try {
          while (_cursor.moveToNext()) {
            _existing.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        final List<String> _missing = new ArrayList<String>();
        // Example: if the migrations never create img_progress, _missing is [img_progress] and the
        // result below is false.
        for (String _table : TABLES) {
          if (!_existing.contains(_table)) {
            _missing.add(_table);
          }
        }
        if (!_missing.isEmpty()) {
          // An invalid result makes Room stop opening the database and report this message, so a
          // migration that forgets a table fails on open rather than on first use.
          return new RoomOpenHelper.ValidationResult(false, "missing tables " + _missing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // Uses the file name from the Room configuration; Room treats a null name as an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder, so the SQLite helper in use is whichever one the
    // builder was given.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps are empty. Only tables
    // listed in TABLES can notify observers, so queries on any other table would never be
    // refreshed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so either every table is emptied or, if a delete
      // throws, none is.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends and copies the write-ahead log into the
      // main file, so VACUUM can then shrink the file. VACUUM cannot run inside a transaction, so
      // it is skipped when the caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // The DAOs call Converters statically, so none needs a converter instance.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Every DAO gets an empty list, so Room requires no converter instance for any of them.
    _typeConvertersMap.put(ImgDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FinishedDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ImgDetailDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RecentDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(BonusDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SyncUpTaskDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MyWorkDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ImgBriefDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TagDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CacheDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ImageCacheDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CategoryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(StatDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(DraftDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AchieveDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ImgProgressDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so Room needs no spec instances from the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared; every upgrade path must come from the migrations added to
    // the builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ImgDao getImgDao() {
    // Double-checked locking: the first check avoids the lock once the DAO exists. The second
    // check, under the lock on this database, keeps two threads from both building an ImgDaoImpl.
    if (_imgDao != null) {
      return _imgDao;
    } else {
      synchronized(this) {
        if(_imgDao == null) {
          _imgDao = new ImgDaoImpl(this);
        }
        return _imgDao;
      }
    }
  }

  // Builds a FinishedDaoImpl once, in the same way as getImgDao.
  @Override
  public FinishedDao getFinishedDao() {
    if (_finishedDao != null) {
      return _finishedDao;
    } else {
      synchronized(this) {
        if(_finishedDao == null) {
          _finishedDao = new FinishedDaoImpl(this);
        }
        return _finishedDao;
      }
    }
  }

  // Builds and caches an ImgDetailDaoImpl, using the same locking as getImgDao.
  @Override
  public ImgDetailDao getUnlockDao() {
    if (_imgDetailDao != null) {
      return _imgDetailDao;
    } else {
      synchronized(this) {
        if(_imgDetailDao == null) {
          _imgDetailDao = new ImgDetailDaoImpl(this);
        }
        return _imgDetailDao;
      }
    }
  }

  @Override
  public RecentDao getRecentDao() {
    if (_recentDao != null) {
      return _recentDao;
    } else {
      synchronized(this) {
        if(_recentDao == null) {
          _recentDao = new RecentDaoImpl(this);
        }
        return _recentDao;
      }
    }
  }

  // Builds a BonusDaoImpl once; later calls return the same instance.
  @Override
  public BonusDao getBonusDao() {
    if (_bonusDao != null) {
      return _bonusDao;
    } else {
      synchronized(this) {
        if(_bonusDao == null) {
          _bonusDao = new BonusDaoImpl(this);
        }
        return _bonusDao;
      }
    }
  }

  @Override
  public SyncUpTaskDao getSyncUpTaskDao() {
    if (_syncUpTaskDao != null) {
      return _syncUpTaskDao;
    } else {
      synchronized(this) {
        if(_syncUpTaskDao == null) {
          _syncUpTaskDao = new SyncUpTaskDaoImpl(this);
        }
        return _syncUpTaskDao;
      }
    }
  }

  // Builds a MyWorkDaoImpl once, in the same way as getImgDao.
  @Override
  public MyWorkDao myWorkDao() {
    if (_myWorkDao != null) {
      return _myWorkDao;
    } else {
      synchronized(this) {
        if(_myWorkDao == null) {
          _myWorkDao = new MyWorkDaoImpl(this);
        }
        return _myWorkDao;
      }
    }
  }

  // Builds and caches an ImgBriefDaoImpl, using the same locking as getImgDao.
  @Override
  public ImgBriefDao getSettingDao() {
    if (_imgBriefDao != null) {
      return _imgBriefDao;
    } else {
      synchronized(this) {
        if(_imgBriefDao == null) {
          _imgBriefDao = new ImgBriefDaoImpl(this);
        }
        return _imgBriefDao;
      }
    }
  }

  @Override
  public TagDao getTagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDaoImpl(this);
        }
        return _tagDao;
      }
    }
  }

  @Override
  public CacheDao cacheDao() {
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        if(_cacheDao == null) {
          _cacheDao = new CacheDaoImpl(this);
        }
        return _cacheDao;
      }
    }
  }

  // Builds an ImageCacheDaoImpl once; later calls return the same instance.
  @Override
  public ImageCacheDao imageCacheDao() {
    if (_imageCacheDao != null) {
      return _imageCacheDao;
    } else {
      synchronized(this) {
        if(_imageCacheDao == null) {
          _imageCacheDao = new ImageCacheDaoImpl(this);
        }
        return _imageCacheDao;
      }
    }
  }

  // Builds and caches a CategoryDaoImpl, using the same locking as getImgDao.
  @Override
  public CategoryDao getProgressDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public StatDao getStatDao() {
    if (_statDao != null) {
      return _statDao;
    } else {
      synchronized(this) {
        if(_statDao == null) {
          _statDao = new StatDaoImpl(this);
        }
        return _statDao;
      }
    }
  }

  // Builds a DraftDaoImpl once, in the same way as getImgDao.
  @Override
  public DraftDao draftDao() {
    if (_draftDao != null) {
      return _draftDao;
    } else {
      synchronized(this) {
        if(_draftDao == null) {
          _draftDao = new DraftDaoImpl(this);
        }
        return _draftDao;
      }
    }
  }

  @Override
  public AchieveDao achieveDao() {
    if (_achieveDao != null) {
      return _achieveDao;
    } else {
      synchronized(this) {
        if(_achieveDao == null) {
          _achieveDao = new AchieveDaoImpl(this);
        }
        return _achieveDao;
      }
    }
  }

  // Builds an ImgProgressDaoImpl once. Like every getter here, it locks on this database object,
  // so first requests for different DAOs wait on one another.
  @Override
  public ImgProgressDao imgProgressDao() {
    if (_imgProgressDao != null) {
      return _imgProgressDao;
    } else {
      synchronized(this) {
        if(_imgProgressDao == null) {
          _imgProgressDao = new ImgProgressDaoImpl(this);
        }
        return _imgProgressDao;
      }
    }
  }
}
