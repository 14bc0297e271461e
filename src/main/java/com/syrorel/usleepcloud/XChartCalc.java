/*
 * Computes the point at a given angle on a circle and stores it in posX and posY. Callers read the
 * point through the getters after calling CalcArcEndPointXY. Angles are in degrees from the
 * positive x axis and grow toward larger y, which matches a screen y axis that points down.
 */
package com.syrorel.usleepcloud;

public class XChartCalc {
	private float posX = 0.0f; 
	private float posY = 0.0f; 

	/****************+*计算圆弧的终点坐标*****************************/
	public void CalcArcEndPointXY(float cirX,float cirY,float radius,float cirAngle){
		// Each range reduces the angle to its offset from the nearest horizontal and applies the
		// signs by hand, giving the same point as cos and sin of the full angle. For example, 135
		// degrees at radius 100 uses 45 and yields (cirX - 70.7, cirY + 70.7).
		float arcAngle = (float) (Math.PI * cirAngle / 180.0);
		if (cirAngle < 90){			
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;  
			posY = cirY + (float) (Math.sin(arcAngle)) * radius; 
		}else if (cirAngle == 90){
			posX = cirX;
			posY = cirY + radius;
		}else if (cirAngle > 90 && cirAngle < 180){
			arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius ;
		}else if (cirAngle == 180){
			posX = cirX - radius;
			posY = cirY;
		}else if (cirAngle > 180 && cirAngle < 270){
			arcAngle = (float) (Math.PI * (cirAngle- 180) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius ;
		}else if (cirAngle == 270){
			posX = cirX ;
			posY = cirY - radius;
		}else {
			// Every angle above 270, including 360 or more, lands here and is measured back from
			// 360.
			arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius ;
		}
		return;
	}
	
	public float getPosX() {
		return posX;
	}
	public float getPosY() {
		return posY;
	}
	
}
