/*
 * Holds the 2D placement that EaglSprite.Draw reads: translation, a rotation angle in degrees
 * about Z, and separate X and Y scale. It starts as identity: no move, no turn, scale 1. Values
 * are stored as given, with no checks; SetScale sets both axes and SetTranslate both coordinates.
 */
package com.weldania.eagl;

public class EaglTransform
{

	private float m_TranslateX = 0f;
	private float m_TranslateY = 0f;
	private float m_RotationAngle = 0f;
	private float m_ScaleX = 1f;
	private float m_ScaleY = 1f;

	public void SetTranslate(float x, float y)
	{
		SetTranslateX(x);
		SetTranslateY(y);
	}

	public void SetScale(float scale)
	{
		SetScaleX(scale);
		SetScaleY(scale);
	}

	public float GetTranslateX()
	{
		return m_TranslateX;
	}

	public void SetTranslateX(float translateX)
	{
		m_TranslateX = translateX;
	}

	public float GetTranslateY()
	{
		return m_TranslateY;
	}

	public void SetTranslateY(float translateY)
	{
		m_TranslateY = translateY;
	}

	public float GetRotationAngle()
	{
		return m_RotationAngle;
	}

	public void SetRotationAngle(float rotationAngle)
	{
		m_RotationAngle = rotationAngle;
	}

	public float GetScaleX()
	{
		return m_ScaleX;
	}

	public void SetScaleX(float scaleX)
	{
		this.m_ScaleX = scaleX;
	}

	public float GetScaleY()
	{
		return m_ScaleY;
	}

	public void SetScaleY(float scaleY)
	{
		this.m_ScaleY = scaleY;
	}

}
