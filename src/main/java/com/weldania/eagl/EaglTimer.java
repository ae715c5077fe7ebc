package com.weldania.eagl;

import java.util.Date;

/**
 * Works in wall-clock milliseconds, so a system clock change can make a delta negative or large.
 */
public class EaglTimer
{
	// / <summary>
	// / Current time of the timer
	// / </summary>
	private long m_CurrentTime;

	// / <summary>
	// / Time that has elapsed from the last update
	// / </summary>
	private long m_DeltaTime;

	// / <summary>
	// / Time at the last update
	// / </summary>
	private long m_LastTime;

	// / <summary>
	// / Starts the timer at the current time
	// / </summary>
	public void Start()
	{

		// Store the begin time
		m_CurrentTime = new Date().getTime();

		// Reset the timer values
		m_DeltaTime = 0;
		m_LastTime = m_CurrentTime;
	}

	// / <summary>
	// / Updates the timer's values and calculates the delta time
	// / </summary>
	public void Update()
	{
		m_CurrentTime = new Date().getTime();
		// The first Update after Start gives the time since Start.
		m_DeltaTime = m_CurrentTime - m_LastTime;
		m_LastTime = m_CurrentTime;
	}

	// / <summary>
	// / Gets the time recorded at the last start or update
	// / </summary>
	public long GetElapsedTime()
	{
		return m_CurrentTime ;
	}

	// / <summary>
	// / Gets the delta time of the timer
	// / </summary>
	public long GetDeltaTime()
	{
		return m_DeltaTime;
	}

	public long GetNow()
	{
		return new Date().getTime();
	}
}
