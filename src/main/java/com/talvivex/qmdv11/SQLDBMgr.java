/*
 * Stores motion-sensor frames for shots in a local SQLite table named shot and reads them back for
 * a viewer. Each shot is a run of frames, one row per frame, keyed by a session text and a shot
 * number, with frameNbr counting from 1. Writers take either one Shot object or a 14-column double
 * array. Readers return fixed-size arrays, counts, or single neighbour keys ordered by text or
 * number. Each method opens the helper's database and closes it before returning, so calls must
 * not be nested while one still holds it open.
 */
package com.talvivex.qmdv11;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the database file and its single table; onCreate and onUpgrade are called by
 * SQLiteOpenHelper, the rest by the app.
 */
public class SQLDBMgr extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops every stored shot.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "QMDDBv2.db";

    /**
     * Sample data for insertSampleShot: 65 rows of 14 values each, all inserted as frames 1 to 65
     * of one shot. Columns 0 to 13 map to yaw, pitch, roll, ax, ay, az, gx, gy, gz, mx, my, mz,
     * millis and velocity, in the order insertShot reads them.
     */
    private double[][] sampleShotArray = {
            {-87.91, 2.09, -3.46, 0.64, -0.09, -0.12, -84.63, -1.52, -4.5, -0.01, -1.02, -1.02, 1909101.00, 1.5717760418311888},
            {-87.88, 2.13, -4.24, 0.66, -0.10, -0.12, -77.31, -1.40, -4.68, -0.01, -1.01, -1.01, 1909155.00, 2.113554687664683},
            {-87.84, 2.16, -4.77, 0.63, -0.13, -0.15, -54.02, -0.06, -4.74, -0.01, -1.01, -1.01, 1909165.00, 2.70344401058143},
            {-87.80, 2.18, -5.15, 0.55, -0.06, -0.16, -39.32, 0.85, -4.62, -0.01, -1.01, -1.01, 1909177.00, 3.310722005373137},
            {-87.76, 2.18, -5.45, 0.52, -0.04, -0.17, -31.27, 1.89, -4.62, -0.01, -1.0, -1.0, 1909178.00, 3.911694336102324},
            {-87.73, 2.18, -5.65, 0.49, 0.00, -0.13, -21.58, 2.74, -4.13, -0.01, -1.0, -1.0, 1909179.00, 4.487847168133584},
            {-87.70, 2.16, -5.72, 0.46, -0.00, -0.10, -8.71, 3.54, -3.40, -0.01, -1.0, -1.0, 1909179.00, 5.029923584149214},
            {-87.68, 2.14, -5.67, 0.41, 0.02, -0.10, 2.87, 4.33, -2.98, -0.01, -1.01, -1.01, 1909190.00, 5.537961792157029},
            {-87.66, 2.10, -5.63, 0.36, 0.04, -0.11, 0.80, 4.76, -2.43, -0.01, -1.0, -1.0, 1909191.00, 6.00931422949427},
            {-87.65, 2.07, -5.62, 0.30, 0.03, -0.11, -1.27, 5.18, -2.12, -0.01, -1.0, -1.0, 1909191.00, 6.43899044816289},
            {-87.63, 2.03, -5.63, 0.22, -0.01, -0.06, -3.10, 4.94, -2.49, -0.01, -1.0, -1.0, 1909212.00, 6.818495224163867},
            {-87.61, 2.00, -5.52, 0.14, -0.08, -0.04, 8.79, 4.57, -2.49, -0.01, -1.0, -1.0, 1909213.00, 7.1395809454976895},
            {-87.60, 1.97, -5.11, 0.04, -0.15, -0.05, 38.60, 3.48, -2.30, -0.01, -1.01, -1.01, 1909223.00, 7.3881238061646},
            {-87.59, 1.94, -4.36, -0.06, -0.15, -0.03, 70.55, 3.05, -2.12, -0.01, -1.01, -1.01, 1909233.00, 7.560395236498056},
            {-87.58, 1.93, -3.34, -0.13, -0.12, 0.00, 97.81, 1.89, -1.70, -0.01, -1.01, -1.01, 1909255.00, 7.65219761833145},
            {-87.58, 1.92, -2.21, -0.19, -0.06, 0.02, 107.75, 0.73, -1.57, -0.00, -1.03, -1.03, 1909256.00, 7.661765475914814},
            {-87.58, 1.92, -1.12, -0.25, 0.05, 0.06, 103.36, -0.24, -1.51, -0.01, -1.04, -1.04, 1909279.00, 7.59888273803983},
            {-87.57, 1.93, -0.22, -0.29, 0.09, 0.08, 85.74, -1.16, -2.00, -0.01, -1.04, -1.04, 1909291.00, 7.462441369102337},
            {-87.56, 1.95, 0.41, -0.32, 0.10, 0.07, 58.66, -1.95, -2.37, -0.01, -1.04, -1.04, 1909292.00, 7.264887351300258},
            {-87.54, 1.97, 0.84, -0.34, 0.05, 0.02, 39.70, -2.56, -2.55, -0.01, -1.04, -1.04, 1909293.00, 7.017443675732552},
            {-87.52, 2.00, 1.14, -0.36, 0.05, -0.01, 26.29, -2.99, -2.61, -0.00, -1.05, -1.05, 1909314.00, 6.731055171282032},
            {-87.51, 2.03, 1.31, -0.37, 0.05, -0.01, 14.03, -3.41, -2.55, -0.01, -1.04, -1.04, 1909315.00, 6.414860919056772},
            {-87.49, 2.06, 1.41, -0.39, 0.03, -0.01, 8.18, -3.96, -2.55, -0.01, -1.04, -1.04, 1909327.00, 6.075097126277475},
            {-87.47, 2.10, 1.51, -0.40, 0.01, -0.01, 6.65, -4.09, -2.73, 0.00, -1.04, -1.04, 1909339.00, 5.715881896554493},
            {-87.46, 2.14, 1.61, -0.42, -0.01, -0.03, 8.24, -4.02, -2.61, 0.00, -1.04, -1.04, 1909359.00, 5.339607615026336},
            {-87.44, 2.17, 1.74, -0.43, -0.03, -0.04, 9.95, -3.96, -2.61, 0.00, -1.04, -1.04, 1909360.00, 4.947137140928923},
            {-87.42, 2.20, 1.82, -0.44, -0.01, -0.05, 6.47, -3.90, -2.79, 0.00, -1.04, -1.04, 1909371.00, 4.540235237213551},
            {-87.40, 2.23, 1.89, -0.44, 0.00, -0.07, 4.58, -3.84, -2.85, 0.00, -1.04, -1.04, 1909383.00, 4.120784285355865},
            {-87.38, 2.26, 2.01, -0.41, -0.00, -0.08, 9.21, -3.54, -2.79, 0.01, -1.04, -1.04, 1909393.00, 3.6953921427603547},
            {-87.36, 2.29, 2.14, -0.34, -0.02, -0.11, 10.55, -3.05, -2.85, 0.01, -1.04, -1.04, 1909404.00, 3.2766960714625997},
            {-87.34, 2.32, 2.38, -0.31, -0.00, -0.10, 20.80, -2.80, -2.73, 0.01, -1.04, -1.04, 1909416.00, 2.8776813691470555},
            {-87.33, 2.34, 2.57, -0.27, 0.05, -0.05, 16.90, -2.74, -2.43, 0.01, -1.04, -1.04, 1909417.00, 2.5098406846559502},
            {-87.31, 2.36, 2.66, -0.25, 0.05, -0.03, 5.98, -2.38, -2.43, 0.01, -1.04, -1.04, 1909443.00, 2.178253675743731},
            {-87.30, 2.38, 2.70, -0.24, 0.01, -0.04, 1.90, -1.95, -2.30, 0.01, -1.05, -1.05, 1909443.00, 1.8777935046209546},
            {-87.28, 2.40, 2.79, -0.23, -0.02, -0.06, 5.92, -1.71, -2.55, 0.01, -1.05, -1.05, 1909485.00, 1.6032300857262332},
            {-87.27, 2.41, 2.92, -0.24, -0.03, -0.10, 10.86, -1.46, -2.49, 0.01, -1.04, -1.04, 1909487.00, 1.3459483762788724},
            {-87.25, 2.42, 3.05, -0.25, -0.02, -0.10, 10.43, -1.22, -2.37, 0.02, -1.04, -1.04, 1909488.00, 1.0976408548885255},
            {-87.24, 2.43, 3.10, -0.25, 0.01, -0.09, 3.12, -0.91, -2.73, 0.01, -1.04, -1.04, 1909489.00, 0.852487094193352},
            {-87.22, 2.43, 3.10, -0.15, 0.01, -0.05, -2.13, -0.61, -2.49, 0.01, -1.04, -1.04, 1909499.00, 0.6162435471790986},
            {-87.21, 2.44, 3.08, -0.10, -0.02, -0.01, -4.08, -0.12, -2.43, 0.01, -1.04, -1.04, 1909500.00, 0.4014551070053052},
            {-87.19, 2.44, 3.12, -0.11, -0.02, -0.02, 2.02, -0.06, -2.73, 0.02, -1.04, -1.04, 1909531.00, 0.21639422025174182},
            {-87.17, 2.44, 3.19, -0.14, 0.02, -0.08, 4.15, 0.18, -2.61, 0.01, -1.04, -1.04, 1909542.00, 0.06186377687496014},
            {-87.16, 2.43, 3.22, -0.16, 0.06, -0.13, 0.98, 0.37, -2.61, 0.01, -1.04, -1.04, 1909543.00, -0.07806811148009735},
            {-87.14, 2.43, 3.12, -0.17, 0.09, -0.10, -12.19, 0.12, -2.73, 0.01, -1.04, -1.04, 1909544.00, -0.21970072232429277},
            {-87.12, 2.43, 2.83, -0.17, 0.11, -0.05, -30.91, -0.12, -2.91, 0.02, -1.04, -1.04, 1909567.00, -0.37018369441305715},
            {-87.10, 2.43, 2.43, -0.17, 0.05, 0.01, -41.58, 0.18, -2.98, 0.02, -1.04, -1.04, 1909577.00, -0.529091847124106},
            {-87.09, 2.43, 2.04, -0.21, 0.03, 0.01, -40.36, 0.24, -2.37, 0.01, -1.04, -1.04, 1909578.00, -0.6975459234796304},
            {-87.08, 2.42, 1.61, -0.29, 0.05, 0.01, -43.65, 0.18, -1.88, 0.01, -1.04, -1.04, 1909589.00, -0.8841062949907259},
            {-87.08, 2.43, 1.24, -0.47, 0.05, -0.03, -38.77, -0.91, -1.45, 0.01, -1.04, -1.04, 1909590.00, -1.113719814079607},
            {-87.08, 2.43, 0.82, -0.74, 0.08, -0.03, -42.74, -1.59, -0.90, 0.01, -1.03, -1.03, 1909605.00, -1.431859906957381},
            {-87.08, 2.42, 0.40, -1.13, -0.02, -0.07, -42.49, -1.04, -1.21, 0.02, -1.03, -1.03, 1909615.00, -1.903929953396268},
            {-87.08, 2.40, 0.35, -1.66, -0.19, -0.16, -7.07, 0.06, -1.33, 0.02, -1.03, -1.03, 1909635.00, -2.6179649766157116},
            {-87.09, 2.37, 0.85, -2.00, -0.13, -0.28, 47.02, 1.28, -0.41, 0.01, -1.04, -1.04, 1909635.00, -3.6456491548921},
            {-87.09, 2.30, 1.11, -2.04, 0.01, -0.16, 23.12, 4.21, -1.02, 0.01, -1.03, -1.03, 1909645.00, -5.002157910696961},
            {-87.08, 2.21, 0.88, -2.04, 0.10, -0.21, -25.05, 6.95, -1.45, 0.00, -1.04, -1.04, 1909688.00, -6.6444122885993915},
            {-87.08, 2.08, 0.25, -2.04, 0.24, -0.21, -63.47, 9.94, -1.82, 0.00, -1.04, -1.04, 1909689.00, -8.480206144217274},
            {-87.07, 1.93, -0.48, -2.03, 0.12, -0.18, -74.02, 12.56, -2.12, 0.00, -1.04, -1.04, 1909690.00, -10.417103072026215},
            {-87.05, 1.76, -1.35, -2.03, 0.14, -0.01, -86.70, 14.51, -2.12, -0.01, -1.04, -1.04, 1909701.00, -12.403218202597353},
            {-87.03, 1.59, -2.25, -1.58, -0.08, 0.03, -89.14, 14.45, -2.12, -0.02, -1.03, -1.03, 1909702.00, -14.367609101216255},
            {-87.02, 1.44, -2.96, -1.10, -0.10, 0.12, -71.46, 13.78, -1.27, -0.02, -1.03, -1.03, 1909713.00, -16.211804550525706},
            {-87.03, 1.30, -3.49, -0.60, -0.05, 0.24, -53.04, 12.20, 0.07, -0.02, -1.02, -1.02, 1909724.00, -17.82190227518043},
            {-87.04, 1.21, -3.95, -0.05, 0.02, 0.31, -46.58, 9.02, 1.05, -0.01, -1.01, -1.01, 1909726.00, -19.064284470841127},
            {-87.37, 1.06, -4.22, 1.98, 0.09, 0.95, -28.71, 14.57, 31.41, -0.02, -1.05, -1.05, 1909740.00, -19.71414223533814},
            {-87.42, 0.98, -2.80, -1.55, 0.33, 0.95, 135.74, 6.59, 4.22, -0.02, -1.05, -1.05, 1909750.00, -20.010071117586648},
            {0.00, 37.00, 49.00, 63.00, 1909101.00, 1909750.00, 10.301587301587302, 649.00, 65.00, 0.00, 0.00, 0.00, 0.00, 0.00}
    };

    /**
     * The file name and schema version passed to the superclass come from the class constants, not
     * from the name and version arguments.
     */
    public SQLDBMgr(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint, so inserting the same session, shot and frame twice
        // stores duplicate rows. shotNbr and frameNbr are REAL even though callers treat them as
        // whole numbers.
        String CREATE_SHOT_TABLE = "CREATE TABLE shot (" +
                "sessionDate TEXT," +
                "shotNbr REAL," +
                "frameNbr REAL," +
                "yaw REAL," +
                "pitch REAL," +
                "roll REAL," +
                "ax REAL," +
                "ay REAL," +
                "az REAL," +
                "gx REAL," +
                "gy REAL," +
                "gz REAL," +
                "mx REAL," +
                "my REAL," +
                "mz REAL," +
                "millis REAL," +
                "velocity REAL)";
        db.execSQL(CREATE_SHOT_TABLE);
    }

    /**
     * Upgrade keeps no data: the table is dropped and rebuilt empty from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS shot");
        onCreate(db);
    }

    /**
     * Inserts one frame, copying each field of the Shot into its same-named column. A new
     * connection is opened and closed per call, so it is slow for whole shots; insertShot batches
     * instead.
     */
    public void insertRow(Shot shot) {
        ContentValues values = new ContentValues();
        values.put("sessionDate", shot.get_sessionDate());
        values.put("shotNbr", shot.get_shotNbr());
        values.put("frameNbr", shot.get_frameNbr());
        values.put("yaw", shot.get_yaw());
        values.put("pitch", shot.get_pitch());
        values.put("roll", shot.get_roll());
        values.put("ax", shot.get_ax());
        values.put("ay", shot.get_ay());
        values.put("az", shot.get_az());
        values.put("gx", shot.get_gx());
        values.put("gy", shot.get_gy());
        values.put("gz", shot.get_gz());
        values.put("mx", shot.get_mx());
        values.put("my", shot.get_my());
        values.put("mz", shot.get_mz());
        values.put("millis", shot.get_millis());
        values.put("velocity", shot.get_velocity());
        // The database is opened only after the values are built, so it stays open just for the
        // insert.
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("shot", null, values);
        db.close();
    }

    /**
     * Writes rows 0 to nbrRows-1 of inArray as frames of one shot, all sharing sessionDate and
     * shotNbr. nbrRows must not exceed inArray.length, and each row needs at least 14 columns.
     */
    public void insertShot(String sessionDate, double shotNbr, int nbrRows, double[][] inArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        // One transaction for all frames, so the rows are committed together rather than one disk
        // commit per insert.
        db.beginTransaction();
        for (int i = 0; i < nbrRows; ++i) {
            ContentValues values = new ContentValues();
            values.put("sessionDate", sessionDate);
            values.put("shotNbr", shotNbr);
            // Frame numbers come from the loop index, so row 0 becomes frame 1 and a 65-row shot
            // gets frames 1 to 65.
            values.put("frameNbr", i + 1);
            values.put("yaw", inArray[i][0]);
            values.put("pitch", inArray[i][1]);
            values.put("roll", inArray[i][2]);
            values.put("ax", inArray[i][3]);
            values.put("ay", inArray[i][4]);
            values.put("az", inArray[i][5]);
            values.put("gx", inArray[i][6]);
            values.put("gy", inArray[i][7]);
            values.put("gz", inArray[i][8]);
            values.put("mx", inArray[i][9]);
            values.put("my", inArray[i][10]);
            values.put("mz", inArray[i][11]);
            values.put("millis", inArray[i][12]);
            values.put("velocity", inArray[i][13]);
            db.insert("shot", null, values);
        }
        // Without setTransactionSuccessful before endTransaction, SQLite rolls back every insert
        // made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /* returns arraySize rows, won't know actual nbrRowsFound */
    public double[][] selectShot(String inSessionDate, double inShotNbr) {
        // Fixed 500 by 14 buffer; rows past the frames found keep their default of 0.0, so callers
        // need getFrameCount to know how many are real.
        double[][] shotArray = new double[500][14];
        SQLiteDatabase db = this.getReadableDatabase();
        int nbrRows = 0;
        // The shot number is truncated to an int before binding, so 3.7 queries shot 3. It is
        // bound as the text "3", and SQLite applies the REAL column's numeric affinity, so it
        // matches the stored 3.0.
        String[] args = {inSessionDate, Integer.toString((int) inShotNbr)};
        Cursor mCursor = db.rawQuery(
                "SELECT * FROM shot where sessionDate = ? and shotNbr = ? ORDER BY frameNbr ASC", args);
        // ORDER BY frameNbr puts frame 1 in row 0, frame 2 in row 1, and so on. Each column is
        // looked up by name, so the array order is independent of the table's column order.
        if (mCursor.moveToFirst()) {
            do {
                shotArray[nbrRows][0] = mCursor.getDouble(mCursor.getColumnIndex("yaw"));
                shotArray[nbrRows][1] = mCursor.getDouble(mCursor.getColumnIndex("pitch"));
                shotArray[nbrRows][2] = mCursor.getDouble(mCursor.getColumnIndex("roll"));
                shotArray[nbrRows][3] = mCursor.getDouble(mCursor.getColumnIndex("ax"));
                shotArray[nbrRows][4] = mCursor.getDouble(mCursor.getColumnIndex("ay"));
                shotArray[nbrRows][5] = mCursor.getDouble(mCursor.getColumnIndex("az"));
                shotArray[nbrRows][6] = mCursor.getDouble(mCursor.getColumnIndex("gx"));
                shotArray[nbrRows][7] = mCursor.getDouble(mCursor.getColumnIndex("gy"));
                shotArray[nbrRows][8] = mCursor.getDouble(mCursor.getColumnIndex("gz"));
                shotArray[nbrRows][9] = mCursor.getDouble(mCursor.getColumnIndex("mx"));
                shotArray[nbrRows][10] = mCursor.getDouble(mCursor.getColumnIndex("my"));
                shotArray[nbrRows][11] = mCursor.getDouble(mCursor.getColumnIndex("mz"));
                shotArray[nbrRows][12] = mCursor.getDouble(mCursor.getColumnIndex("millis"));
                shotArray[nbrRows][13] = mCursor.getDouble(mCursor.getColumnIndex("velocity"));
                ++nbrRows;
            } while (mCursor.moveToNext());
        }
        // The cursor is closed before the database, and both are closed before the array is
        // returned.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (db != null) {
            db.close();
        }
        return shotArray;
    }

    /* returns arraysize rows, actual nbrRowsFound will be smaller rows */
    public double[] selectShotNbrs(String inSessionDate) {
        // Buffer of 1000 shot numbers; entries past the last distinct shot stay 0.0, which callers
        // can use as the end marker.
        double[] shotNbrsArray = new double[1000];
        for (int i = 0; i < 1000; ++i) {
            shotNbrsArray[i] = (0.000000000);
        }
        SQLiteDatabase db = this.getReadableDatabase();
        int nbrRows = 0;
        String[] args = {inSessionDate};
        Cursor mCursor = db.rawQuery(
                "SELECT DISTINCT shotNbr FROM shot where sessionDate = ? ORDER BY shotNbr ASC", args);
        // DISTINCT with ascending order, so shots 1, 2 and 5 stored in any order fill entries 0 to
        // 2 as 1.0, 2.0, 5.0.
        if (mCursor.moveToFirst()) {
            do {
                shotNbrsArray[nbrRows] = mCursor.getDouble(0);
                ++nbrRows;
            } while (mCursor.moveToNext());
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (db != null) {
            db.close();
        }
        return shotNbrsArray;
    }

    /**
     * Counts distinct shot numbers in a session by taking the row count of the DISTINCT result,
     * not by running count(*).
     */
    public int getShotCount(String inSessionDate) {
        String[] args = {inSessionDate};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select distinct shotNbr from shot where sessionDate = ?", args);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }


    /**
     * Counts the frame rows stored for one shot; this is the number of valid rows in the
     * selectShot array.
     */
    public int getFrameCount(String inSessionDate, double inShotNbr) {
        // String.valueOf gives "3.0" for shot 3; the REAL column's affinity makes that compare
        // numerically, the same as the "3" bound by selectShot.
        String[] args = {inSessionDate, String.valueOf(inShotNbr)};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCount = db.rawQuery("select count(*) from shot where sessionDate = ? and shotNbr = ?", args);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }

    /**
     * Number of distinct session values in the table; 0 when empty.
     */
    public int getSessionCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select distinct sessionDate from shot", null);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    /**
     * Returns the greatest session text that starts with the device name, or "None" if the table
     * is empty or nothing matches.
     */
    public String selectMaxSessionForDevice(String inDeviceName) {
        String maxSessionDate;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCount = db.rawQuery("select count(*) from shot", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        // An empty table is checked first with count(*), so no LIKE query runs when there is no
        // data.
        if (count == 0) {
            db.close();
            maxSessionDate = "None";
        } else {
            // The prefix is bound with a trailing % so LIKE matches any session beginning with the
            // device name.
            String[] args = {inDeviceName + "%"};
            // Sessions are compared as text, so DESC puts the lexically greatest first; session
            // texts with the same fixed-width layout sort in their natural order.
            Cursor c = db.rawQuery("SELECT DISTINCT sessionDate FROM shot where sessionDate LIKE ? ORDER BY sessionDate DESC", args);
            if ((c.getCount() == 0) || (c == null)) {
                c.close();
                db.close();
                maxSessionDate = "None";
            } else {
                c.moveToFirst();
                maxSessionDate = new String(c.getString(0));
                c.close();
                db.close();
            }
        }
        return maxSessionDate;
    }

    /**
     * Finds one session relative to stored data, chosen by a letter in either case: m gives the
     * greatest, x the smallest, n the next one after inSessionDate, p the one before it. It
     * returns "None" when nothing qualifies and "No Available Sessions" for any other letter on a
     * non-empty table.
     */
    public String selectSession(String inSessionDate, char what) {
        String outSessionDate;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCount = db.rawQuery("select count(*) from shot", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        // On an empty table the result is "None" for every letter, including unknown ones.
        if (count == 0) {
            db.close();
            outSessionDate = "None";
        } else if ((what == 'm') || (what == 'M')) {
            Cursor c = db.rawQuery("SELECT DISTINCT sessionDate FROM shot ORDER BY sessionDate DESC", null);
            if ((c.getCount() == 0) || (c == null)) {
                c.close();
                db.close();
                outSessionDate = "None";
            } else {
                c.moveToFirst();
                outSessionDate = new String(c.getString(0));
                c.close();
                db.close();
            }
        } else if ((what == 'x') || (what == 'X')) {
            Cursor c = db.rawQuery("SELECT DISTINCT sessionDate FROM shot ORDER BY sessionDate ASC", null);
            if ((c.getCount() == 0) || (c == null)) {
                c.close();
                db.close();
                outSessionDate = "None";
            } else {
                c.moveToFirst();
                outSessionDate = new String(c.getString(0));
                c.close();
                db.close();
            }
        } else if ((what == 'n') || (what == 'N')) {
            String[] args = {inSessionDate};
            Cursor c = db.rawQuery("SELECT DISTINCT sessionDate FROM shot where sessionDate > ? ORDER BY sessionDate ASC", args);
            if ((c.getCount() == 0) || (c == null)) {
                c.close();
                db.close();
                outSessionDate = "None";
            } else {
                c.moveToFirst();
                outSessionDate = new String(c.getString(0));
                c.close();
                db.close();
            }
        } else if ((what == 'p') || (what == 'P')) {
            String[] args = {inSessionDate};
            Cursor c = db.rawQuery("SELECT DISTINCT sessionDate FROM shot where sessionDate < ? ORDER BY sessionDate DESC", args);
            if ((c.getCount() == 0) || (c == null)) {
                c.close();
                db.close();
                outSessionDate = "None";
            } else {
                c.moveToFirst();
                outSessionDate = new String(c.getString(0));
                c.close();
                db.close();
            }
        } else {
            // Unknown letters still close the database before returning the message text.
            db.close();
            outSessionDate = "No Available Sessions";
        }
        return outSessionDate;
    }

    /**
     * Shot number analogue of selectSession for one session, using the same letters. The result is
     * 0 when the table is empty, the session has no qualifying shot, or the letter is unknown, so
     * 0 doubles as the not-found value.
     */
    public int selectShot(String inSessionDate, int inShotNbr, char what) {
        int outShotNbr = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCount = db.rawQuery("select count(*) from shot", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        // Empty table: outShotNbr keeps its initial 0.
        if (count == 0) {
            db.close();
        } else {
            // The shot number is bound as text; the REAL column's numeric affinity makes the
            // comparisons below numeric, so 10 sorts after 9.
            String[] args = {inSessionDate, Integer.toString(inShotNbr)};
            String[] argSession = {inSessionDate};

            if ((what == 'm') || (what == 'M')) {       // get max shot nbr for inSessionDate
                // No DISTINCT here; every frame row of each shot comes back, but only the first
                // row is read, so duplicates do not matter.
                Cursor c = db.rawQuery("SELECT shotNbr FROM shot where sessionDate = ? ORDER BY shotNbr DESC", argSession);
                if ((c.getCount() == 0) || (c == null)) {
                    c.close();
                    db.close();
                } else {
                    c.moveToFirst();
                    outShotNbr = c.getInt(0);
                    c.close();
                    db.close();
                }
            } else if ((what == 'x') || (what == 'X')) {    // get min shot nbr for inSessionDate
                Cursor c = db.rawQuery("SELECT shotNbr FROM shot where sessionDate = ? ORDER BY shotNbr ASC", argSession);
                if ((c.getCount() == 0) || (c == null)) {
                    c.close();
                    db.close();
                } else {
                    c.moveToFirst();
                    outShotNbr = c.getInt(0);
                    c.close();
                    db.close();
                }
            } else if ((what == 'n') || (what == 'N')) {        // get next shot nbr for inSession/inShot
                // With shots 1, 2 and 5 and inShotNbr 2, the first ascending row above 2 gives 5;
                // with inShotNbr 5 the result is 0.
                Cursor c = db.rawQuery("SELECT shotNbr FROM shot where sessionDate = ? and shotNbr > ? ORDER BY shotNbr ASC", args);
                if ((c.getCount() == 0) || (c == null)) {
                    c.close();
                    db.close();
                } else {
                    c.moveToFirst();
                    outShotNbr = c.getInt(0);
                    c.close();
                    db.close();
                }
            } else if ((what == 'p') || (what == 'P')) {        // get previous nbr for inSession/inShot
                // With shots 1, 2 and 5 and inShotNbr 5, the first descending row below 5 gives 2;
                // with inShotNbr 1 the result is 0.
                Cursor c = db.rawQuery("SELECT shotNbr FROM shot where sessionDate = ? and shotNbr < ? ORDER BY shotNbr DESC", args);
                if ((c.getCount() == 0) || (c == null)) {
                    c.close();
                    db.close();
                } else {
                    c.moveToFirst();
                    outShotNbr = c.getInt(0);
                    c.close();
                    db.close();
                }
            } else {
                db.close();
            }

        }
        return outShotNbr;
    }

    /**
     * Replaces the built-in sample session with one fresh shot, so repeated calls never pile up
     * duplicate frames.
     */
    public void insertSampleShot() {
        // but first delete it if it exists
        String[] argSession = {"QMD-0000 2000-01-01 001"};
        SQLiteDatabase db = this.getWritableDatabase();
        // DELETE is run through rawQuery, which only compiles it, so the cursor step below is what
        // removes the rows.
        Cursor mCursor = db.rawQuery("DELETE FROM shot where sessionDate = ?", argSession);
        // stepping the cursor is what runs the delete
        if (mCursor.moveToFirst()) ;
        mCursor.close();
        db.close();
        // The database is closed first because insertShot opens its own. The sample goes in as
        // shot 1 with all 65 array rows.
        insertShot(argSession[0], 1, 65, sampleShotArray);
    }

    /**
     * Removes every frame of every shot in the session, using the same cursor-stepping DELETE as
     * insertSampleShot.
     */
    public void deleteSession(String inSessionDate) {
        String[] argSession = {inSessionDate};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.rawQuery("DELETE FROM shot where sessionDate = ?", argSession);
        if (mCursor.moveToFirst()) ;
        mCursor.close();
        db.close();
    }

    /**
     * Removes all frames of one shot; other shots in the session are untouched, and selectShot
     * with n or p then skips this number.
     */
    public void deleteShot(String inSessionDate, int inShotNbr) {
        String[] args = {inSessionDate, Integer.toString(inShotNbr)};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.rawQuery("DELETE FROM shot where sessionDate = ? and shotNbr = ?", args);
        if (mCursor.moveToFirst()) ;
        mCursor.close();
        db.close();
    }

    /**
     * Returns every distinct session, greatest text first, in an array sized exactly to the count;
     * an empty table gives a zero-length array.
     */
    public String[] selectSessionList() {
        // first get all session names
        String[] sessionDateArray = new String[10000];
        for (int i = 0; i < 10000; ++i) {
            sessionDateArray[i] = (" ");
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT DISTINCT sessionDate FROM shot ORDER BY sessionDate DESC", null);
        int nbrRows = 0;
        if (mCursor.moveToFirst()) {
            do {
                sessionDateArray[nbrRows] = new String(mCursor.getString(0));
                ++nbrRows;
            } while (mCursor.moveToNext());
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (db != null) {
            db.close();
        }
        // now load to an array exactly sized for nbrRows
        String[] outSessionArray = new String[nbrRows];
        // Copies only the filled prefix, so the " " padding of the 10000-entry buffer never
        // reaches the caller.
        for (int i = 0; i < nbrRows; ++i) {
            outSessionArray[i] = sessionDateArray[i];
        }
        return outSessionArray;
    }

    /**
     * Builds one display label per distinct session and shot pair, sessions in descending text
     * order and shots descending within each, trimmed to the exact count.
     */
    public String[] selectSessionShotList() {
        String[] sessionShotArray = new String[100000];
        for (int i = 0; i < 100000; ++i) {
            sessionShotArray[i] = (" ");
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // DISTINCT over both columns collapses the frame rows of a shot into one entry, so a
        // 65-frame shot yields one label.
        Cursor mCursor = db.rawQuery(
                "SELECT DISTINCT sessionDate, shotNbr FROM shot ORDER BY sessionDate DESC, shotNbr DESC", null);
        int nbrRows = 0;
        if (mCursor.moveToFirst()) {
            do {
                String session = new String(mCursor.getString(0));
                // The REAL shot number is cut to an int for display, so a stored 3.0 appears as
                // "Shot 3" rather than "Shot 3.0".
                int shotNbr = (int) mCursor.getDouble(1);
                sessionShotArray[nbrRows] = "Session " + session + " Shot " + shotNbr;
                ++nbrRows;
            } while (mCursor.moveToNext());
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (db != null) {
            db.close();
        }
        // now load to an array exactly sized for nbrRows
        String[] outSessionShotArray = new String[nbrRows];
        // Same trim as selectSessionList: only the first nbrRows labels are copied out of the
        // 100000-entry buffer.
        for (int i = 0; i < nbrRows; ++i) {
            outSessionShotArray[i] = sessionShotArray[i];
        }
        return outSessionShotArray;
    }

}
