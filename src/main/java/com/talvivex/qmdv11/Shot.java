/*
 * Holds a session date string and sixteen Double values (shot and frame numbers, yaw, pitch, roll,
 * the ax to mz readings, millis and velocity). They are filled all at once through the full
 * constructor or one by one through setters, and read back through getters. Values are stored
 * boxed but returned as primitive double, so each one must be set before its getter is called.
 */
package com.talvivex.qmdv11;

public class Shot {

	private String _sessionDate;
	/**
	 * These start out null; the setters take a primitive double, so only the full constructor can
	 * store null here.
	 */
	private Double _shotNbr;
	private Double _frameNbr;
	private Double _yaw;
	private Double _pitch;
	private Double _roll;
	private Double _ax;
	private Double _ay;
	private Double _az;
	private Double _gx;
	private Double _gy;
	private Double _gz;
	private Double _mx;
	private Double _my;
	private Double _mz;
	private Double _millis;
	private Double _velocity;
	
    // Default constructor. 
    public Shot() {
    	
    }
	
	/**
	 * Stores each argument as given, nulls included; passing null for yaw, for example, makes a
	 * later get_yaw() throw NullPointerException when it unboxes.
	 */
	public Shot(String sessionDate, Double shotNbr, Double frameNbr, Double yaw, Double pitch, Double roll,
				Double ax, Double ay, Double az, Double gx, Double gy, Double gz,
				Double mx, Double my, Double mz, Double millis, Double velocity) {
		super();
		this._sessionDate = sessionDate;
		this._shotNbr = shotNbr;
		this._frameNbr = frameNbr;
		this._yaw = yaw;
		this._pitch = pitch;
		this._roll = roll;
		this._ax = ax;
		this._ay = ay;
		this._az = az;
		this._gx = gx;
		this._gy = gy;
		this._gz = gz;
		this._mx = mx;
		this._my = my;
		this._mz = mz;
		this._millis = millis;
		this._velocity = velocity;
	}
	
	public void set_sessionDate(String sessionDate) {
		this._sessionDate = sessionDate;
	}
	
	public void set_shotNbr(double shotNbr) {
		this._shotNbr = shotNbr;
	}
	
	public void set_frameNbr(double frameNbr) {
		this._frameNbr = frameNbr;
	}
	
	public void set_yaw(double yaw) {
		this._yaw = yaw;
	}
	
	public void set_pitch(double pitch) {
		this._pitch = pitch;
	}
	
	public void set_roll(double roll) {
		this._roll = roll;
	}
	
	public void set_ax(double ax) {
		this._ax = ax;
	}

	public void set_ay(double ay) {
		this._ay = ay;
	}
	
	public void set_az(double az) {
		this._az = az;
	}
	
	public void set_gx(double gx) {
		this._gx = gx;
	}	
	
	public void set_gy(double gy) {
		this._gy = gy;
	}
	
	public void set_gz(double gz) {
		this._gz = gz;
	}	
	
	public void set_mx(double mx) {
		this._mx = mx;
	}	
	
	public void set_my(double my) {
		this._my = my;
	}
	
	public void set_mz(double mz) {
		this._mz = mz;
	}		

	public void set_millis(double millis) {
		this._millis = millis;
	}

	public void set_velocity(double velocity) {
		this._velocity = velocity;
	}

	
	/**
	 * Unlike the numeric getters, this returns null rather than throwing when the date was never
	 * set.
	 */
	public String get_sessionDate() {
		return _sessionDate;
	}

	/**
	 * Unboxes _shotNbr and throws NullPointerException if it was never set, as after the
	 * no-argument constructor; every getter below works the same way.
	 */
	public double get_shotNbr() {
		return _shotNbr;
	}

	public double get_frameNbr() {
		return _frameNbr;
	}

	public double get_yaw() {
		return _yaw;
	}

	public double get_pitch() {
		return _pitch;
	}

	public double get_roll() {
		return _roll;
	}

	public double get_ax() {
		return _ax;
	}

	public double get_ay() {
		return _ay;
	}

	public double get_az() {
		return _az;
	}

	public double get_gx() {
		return _gx;
	}

	public double get_gy() {
		return _gy;
	}

	public double get_gz() {
		return _gz;
	}

	public double get_mx() {
		return _mx;
	}

	public double get_my() {
		return _my;
	}

	public double get_mz() {
		return _mz;
	}
	
	public double get_millis() {
		return _millis;
	}

	public double get_velocity() {
		return _velocity;
	}
	
}
