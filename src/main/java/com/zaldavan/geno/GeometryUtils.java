package com.zaldavan.geno;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Static helpers on integer coordinates where y grows downward; returned points and distances are
 * truncated to int.
 */
public class GeometryUtils
{
   /**
    * Set to 1 to print which branch each intersection method takes.
    */
   private static int debug = 0;
   
   // SECTION:  Some methods for computing intersections 
   //
   // Takes 8 parameters (the endpoints of two lines)
   // RETURNS: An intersection point between the two lines. Some special conditions of input may yield an incorrect
   //          intersection
   //
   // NOTE: If no intersection exists, a null value will be returned.
   //       If one definite intersection exists, a point will be returned.
   //       If an indefinite intersection exists (the lines overlap), the point returned
   //       is the second endpoint of the _first_ line.
   //
   // NOTE: The parameters should be entered as (line 1) then (line 2).  Both are treated as infinite lines, so the
   //       result may lie outside of the given segments.
   
  
   
   public static Point intersectLines(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
   {
      if (debug == 1)
         System.out.println(  "p1 (" + x1 + "," + y1 + ") " +
                              "p2 (" + x2 + "," + y2 + ") " +
                              "p3 (" + x3 + "," + y3 + ") " +
                              "p4 (" + x4 + "," + y4 + ")");
      double interX = 0;
      double interY = 0;
      // When x1 == x2 this divides by 0.0 and gives an infinite slope, or NaN if the points
      // coincide; no exception is thrown. When y1 == y2 and x1 > x2 it gives -0.0, which still
      // compares equal to 0.
      double slopeL1 = ((y1-y2)/ (double) (x1-x2));
      double slopeL2 = ((y3-y4)/(double)(x3-x4));
      double interceptL1 = y1 - (slopeL1 * x1);
      double interceptL2 = y3 - (slopeL2 * x3);
      int l1verticalFlag = 0;
      int l2verticalFlag = 0;
     
      // check for vertical lines (infinite slopes)
      if (x1 == x2)
         l1verticalFlag = 1;
      if (x3 == x4)
         l2verticalFlag = 1;

      // INTERSECTION CASE -- NO COMPOUNDING FACTORS
      // When two non-vertical non-identical lines with different slopes meet (is this intersection or is it crossing?)
      if (  l1verticalFlag == 0 && 
            l2verticalFlag == 0 &&
            slopeL1 != slopeL2 &&
            slopeL1 != 0 &&             // lines are horizontal.  these have to be dealt with later
            slopeL2 != 0)
      {
         if (debug == 1)
            System.out.println("inter case 1");
         // Example: line 1 through (0,0),(2,2) and line 2 through (0,4),(4,0) have slopes 1 and -1
         // and intercepts 0 and 4, so interX = (4 - 0) / (1 - -1) = 2 and interY = 2.
         interX = (interceptL2 - interceptL1) / (slopeL1 - slopeL2);
         interY = slopeL1 * interX + interceptL1;
      }

      // LINE OVERLAP CASE -- NO COMPOUNDING FACTORS
      // when we have two non-vertical matching lines, of the same slope and intercept
      else if (   l1verticalFlag == 0 && 
            l2verticalFlag == 0 &&
            slopeL1 == slopeL2 &&
            interceptL1 == interceptL2)
      {
         if (debug == 1)
            System.out.println("inter case 2");

         // NOTE: This will return an _overlapping point_ as its x,y intersection
         interX = x2;
         interY = y2;
      }
      // NO INTERSECTION CASE -- NO COMPOUNDING FACTORS
      // When two non-vertical lines with the same slope but different intercepts exist
      else if (l1verticalFlag == 0 && 
            l2verticalFlag == 0 &&
            slopeL1 == slopeL2 &&
            interceptL1 != interceptL2)
      {
         if (debug == 1)
            System.out.println("inter case 3");
         return null;
      }
     
      // NO INTERSECTION CASE -- NO COMPOUNDING FACTORS
      // Two vertical lines at different x positions
      else if (   l1verticalFlag == 1 &&
            l2verticalFlag == 1 && 
            x1 != x3)
      {
         if (debug == 1)
            System.out.println("inter case 4");

         // no intersection
         return null;
      }
      // LINE OVERLAP CASE -- two vertical lines which are _the_ _same_
      else if (   l1verticalFlag == 1 &&
            l2verticalFlag == 1 && 
            x1 == x3)
      {
         if (debug == 1)
            System.out.println("inter case 5");

         // NOTE: This will return an _overlapping point_ as its x,y intersection
         interX = x2;
         interY = y2;
      }
      
      // COMPOUNDING CASES -- NON-VERTICAL / NON-HORIZONTAL CO-EFFICIENTS COMBINATIONS
      // Two non-vertical equal-slope lines which have different intercepts
      else if (l1verticalFlag == 0 && slopeL1 == slopeL2 && interceptL1 != interceptL2)
      {
         if (debug == 1)
            System.out.println("inter case 6");
         return null;
      }
      // Two non-vertical equal-slope lines which have the same intercepts (an overlap case for parallel lines!)
      else if (   l1verticalFlag == 0 && 
         slopeL1 == slopeL2 &&
         interceptL1 == interceptL2)
      {
         if (debug == 1)
            System.out.println("inter case 7");

         // NOTE: This will return an _overlapping point_ as its x,y intersection
         interX = x2;
         interY = y2;
      }
      // Vertical line 1 vs horizontal line 2
      else if (l1verticalFlag == 1 && slopeL2 == 0)
      {
         if (debug == 1)
            System.out.println("inter case 8");
         interX = x1;
         interY = y3;
      }
      // Vertical line 1 vs non-vertical, non-horizontal line 2
      else if (   l1verticalFlag == 1 && 
         slopeL2 != 0 &&
         l2verticalFlag == 0)
      {
         if (debug == 1)
            System.out.println("inter case 9");
         interX = x1;
         interY = slopeL2 * interX + interceptL2;
      }
      // Vertical line 2 vs horizontal line 1
      else if (   l1verticalFlag == 0 && 
         slopeL1 == 0 &&
         l2verticalFlag == 1)
      {
         if (debug == 1)
            System.out.println("inter case 10");
         interX = x3;
         interY = y1;
      }
      // Horizontal line 1 vs non-vertical, non-horizontal line 2
      else if (   l1verticalFlag == 0 &&
         slopeL1 == 0 && 
         l2verticalFlag == 0 &&
         slopeL2 != 0)
      {
         if (debug == 1)
            System.out.println("inter case 11");
         interY = y1;
         // This solves y1 = slopeL2 * x + interceptL2 for x; slopeL2 is non-zero here.
         interX = (interY- interceptL2) / slopeL2;
      }
      // Non-vertical, non-horizontal line 1 vs vertical line 2
      else if (   l1verticalFlag == 0 && 
         slopeL1 != 0 &&
         l2verticalFlag == 1)
      {
         if (debug == 1)
            System.out.println("inter case 12");
         interX = x3;
         interY = slopeL1 * x3 + interceptL1;
      }
      // Non-vertical, non-horizontal line 1 vs horizontal line 2
      else if (l1verticalFlag == 0 && 
         slopeL1 != 0 &&
         l2verticalFlag == 0 &&
         slopeL2 == 0)
      {
         if (debug == 1)
            System.out.println("inter case 13");
         interY = y3;
         interX = (interY - interceptL1) / slopeL1;
      }
      // no case matched; (0,0) is returned
      else
      {
         if (debug == 1)
            System.out.println("inter case none");
      }
      // The casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
      return new Point((int) interX,(int) interY);
   } 
   
   // SECTION:  Some methods for computing intersections 
   //
   // Takes 4 parameters (the endpoints of one line) and 4 parameters (the center and the horizontal and vertical radii of an ellipse)
   // RETURNS: An intersection point between the line and the edge of the ellipse. Some special conditions of input may yield an incorrect intersection
   //
   // NOTE: When (x1,y1) lies outside the ellipse, the intersection point nearest to (x1,y1) is returned;
   //       otherwise the intersection point nearest to (x2,y2) is returned.
  
   public static Point intersectCircle(int x1, int y1, int x2, int y2, int circleCenterX, int circleCenterY, int radiusX, int radiusY)
   {
      double interX = 0.0;
      double interY = 0.0;
      double slope1 = 0.0;
      double yIncept1 = 0.0;
      double cX = circleCenterX;
      double cY = circleCenterY;
      double cradiusX = radiusX;
      double cradiusY = radiusY;
      double dX = x1;
      double dY = y1;
      double eX = x2;
      double eY = y2;
      double tmp2Y = 0;
      double tmp2X = 0;
      double tmp1Y = 0;
      double tmp1X = 0;
      double dist1 = 0;
      double dist2 = 0;
      double nearestX = 0;
      double nearestY = 0;
      
      // THE LINE IS VERTICAL
      if (x1 == x2)
      {
         // solve the ellipse equation for y at x = x1
         tmp1Y = cY + Math.sqrt((1-((dX - cX) * (dX - cX))/cradiusX/cradiusX)*cradiusY*cradiusY);
         tmp1X = dX;
         tmp2Y = cY - Math.sqrt((1-((dX - cX) * (dX - cX))/cradiusX/cradiusX)*cradiusY*cradiusY);
         tmp2X = tmp1X;
         dist1 = Point2D.distance(dX,dY,tmp1X,tmp1Y);
         dist2 = Point2D.distance(dX,dY,tmp2X,tmp2Y);
         if (dist1 > dist2)
         {
            nearestX = tmp2X;
            nearestY = tmp2Y;
         }
         else
         {
            nearestX = tmp1X;
            nearestY = tmp1Y;
         }
         // Being farther from the centre than the nearer edge point counts as outside; a tie
         // counts as inside.
         if (Point2D.distance(x1,y1,cX,cY) > Point2D.distance(nearestX,nearestY,cX,cY))
         {
            interX = nearestX;
            interY = nearestY;
            if (debug == 1)
               System.out.println("cir case 1");
         }
         else
         {
            double point2Delta1 = Point2D.distance(eX,eY,tmp1X,tmp1Y);
            double point2Delta2 = Point2D.distance(eX,eY,tmp2X,tmp2Y);
      
            // This is reached only when (x1,y1) is not farther from the centre than the nearer
            // edge point. A vertical line through the centre with (x2,y2) as far from both edge
            // points, as at the centre, then yields the edge point nearer to (x1,y1).
            if (dX == cX && point2Delta1 == point2Delta2)
            {
               interX = nearestX;
               interY = nearestY;
               if (debug == 1)
                  System.out.println("cir case X");
            }
            else if (point2Delta1 < point2Delta2)
            {
               if (debug == 1)
                  System.out.println("cir case 2");
               interX = tmp1X;
               interY = tmp1Y;
            }
            else
            {  
               if (debug == 1)
                  System.out.println("cir case 3");
               interX = tmp2X;
               interY = tmp2Y;
            }
         }
      }
      else
      {  
         // Endpoints for line {(eX,eY),(dX,dY)}
         
         slope1 = ((dY-eY)/ (double) (dX-eX));
         yIncept1 = dY - (slope1 * dX);
      
         // substitute the line into the ellipse equation and solve (-B +/- sqrt(B^2-4AC))/2A
         
         // QUADRATIC: A = (slope^2)(a^2) + b^2
         double A = (slope1*slope1)*(cradiusX * cradiusX) + (cradiusY * cradiusY);
         
         // QUADRATIC: B = 2(slope)(yInt)(a^2) - 2(slope)(cY)(a^2) - 2(cX)(b^2)
         double B = 2 * slope1 * yIncept1 * (cradiusX * cradiusX) - 2 * (slope1) * (cY) * (cradiusX * cradiusX) - 2 * (cX) * (cradiusY * cradiusY);
         
         // QUADRATIC: C = (cX^2)(b^2) + (yIncept^2)(a^2) - 2(yIncept)(cY)(a^2) + (cY^2)(a^2) - (a^2)(b^2)
         double C = (cX * cX)*(cradiusY*cradiusY) + (yIncept1 * yIncept1) *(cradiusX*cradiusX) - 2*yIncept1*cY*(cradiusX*cradiusX)+(cY*cY)*(cradiusX*cradiusX)-(cradiusX*cradiusX)*(cradiusY*cradiusY);
         
         // quadratic
         // (-b +- sqrt(b^2-4(a)(c))) / 2a
         double discriminant = Math.sqrt(B * B - 4*A*C);
         
         // since we're checking both SOLUTIONs in multipath fashion, lets form them as points
         tmp1X = (-B - discriminant) / 2.0 / A;
         tmp1Y = slope1* tmp1X + yIncept1;
         tmp2X = (-B + discriminant) / 2.0 / A;
         tmp2Y = slope1 * tmp2X + yIncept1;
         
         // find which point is nearer to (x1,y1)
         dist1 = Point2D.distance(dX,dY,tmp1X,tmp1Y);
         dist2 = Point2D.distance(dX,dY,tmp2X,tmp2Y);
         if (dist1 > dist2)
         {
            nearestX = tmp2X;
            nearestY = tmp2Y;
         }
         else
         {
            nearestX = tmp1X;
            nearestY = tmp1Y;
         }
         
         // does (x1,y1) lie further from the center than the nearer point?
         if (Point2D.distance(dX,dY,cX,cY) > Point2D.distance(nearestX,nearestY,cX,cY))
         {
            // YES -- use the nearer point
            interX = nearestX;
            interY = nearestY;
            if (debug == 1)
               System.out.println("cir case 4");
         }
         // otherwise use the intersection closest to (x2,y2)
         else
         {
            double point2Delta1 = Point2D.distance(eX,eY,tmp1X,tmp1Y);
            double point2Delta2 = Point2D.distance(eX,eY,tmp2X,tmp2Y);
            if (point2Delta1 < point2Delta2)
            {
               if (debug == 1)
                  System.out.println("cir case 5");
               interX = tmp1X;
               interY = tmp1Y;
            }
            else
            {  
               if (debug == 1)
                  System.out.println("cir case 6");
               interX = tmp2X;
               interY = tmp2Y;
            }
         }
      }
      return new Point((int) interX,(int) interY);
   }

   
   // Takes a point and a line segment
   // RETURNS: The perpendicular distance from a point to the line through a specific line segment
   //          returns -1 if the point lies outside the x or y range of the segment
   //              
   public static int distanceToSegment(int px, int py, int segStartX, int segStartY, int segEndX, int segEndY)
   {
      int minX = 0;
      int maxX = 0;
      int maxY = 0;
      int minY = 0;
      // flags for vertical and horizontal segments
      int verticalFlag = 0;
      int horizontalFlag = 0;
      // check minimums and maximums to see where our boundaries are
      if (segStartX > segEndX)
      {
         minX = segEndX;
         maxX = segStartX;
      }
      else if (segStartX < segEndX)
      {
         minX = segStartX;
         maxX = segEndX;
      }
      // only case remaining is segStartX == segEndX
      else if (segStartX == segEndX)
      {
         // we have a vertical line-- a line of constant x
         // we'll have to deal with this specially, but we'll make a flag that this is the case
         verticalFlag = 1;
         if (segStartY > segEndY)
         {
            maxY = segStartY;
            minY = segEndY;
         }
         else
         {
            maxY = segEndY;
            minY = segStartY;
         }
      }
      if (segStartY > segEndY)
      {
         maxY = segStartY;
         minY = segEndY;
      }
      else if (segStartY < segEndY)
      {
         maxY = segEndY;
         minY = segStartY;
      }
      // only case remaining is segStartY == segEndY
      else if (segStartY == segEndY)
      {
         // we have a horizontal line-- a line of constant y
         // we'll have to deal with this specially, but we'll make a flag that this is the case
         horizontalFlag = 1;
         if (segStartX > segEndX)
         {
            minX = segEndX;
            maxX = segStartX;
         }
         else
         {
            minX = segStartX;
            maxX = segEndX;
         }
      }
      
      
      // vertical and horizontal segments are measured directly
      if (verticalFlag == 1 || horizontalFlag == 1)
      {
         if (verticalFlag == 1)
         {
            if (py <= maxY && py >= minY)
            {
               // Subtracting in double keeps px - segStartX from overflowing int.
               return (int) Math.abs((double) px-segStartX);
            }
            else
               return -1;
         }
         if (horizontalFlag == 1)
         {
            if (px <= maxX && px >= minX)
            {
               return (int) Math.abs((double) py-segStartY);
            }
            else
               return -1;
         }
      }
      
      // fail fast if the point lies outside the segment's x or y range
      if ((px > maxX || px < minX) || (py >  maxY || py < minY))
         return -1;

      double segSlope = ((segStartY - segEndY) / (double) (segStartX - segEndX));
      double segYInt = segStartY - (segSlope * segStartX);
      // Both flags are clear here, so segSlope is finite and non-zero.
      double perpendicularSlope = -1 / segSlope;
      // The perpendicular through (px,py) is y = p*x + (py - p*px); equating it with the segment
      // line gives x. Example: segment (0,0)-(4,4) and point (0,4) give slopes 1 and -1, foot
      // (2,2), distance 2.83, returned as 2.
      double perpendicularITCPX = ( py - perpendicularSlope*px - segYInt)/(segSlope - perpendicularSlope);
      double perpendicularITCPY = segSlope * perpendicularITCPX + segYInt;
      // The cast rounds down; a result is never negative, so -1 stays free as the out-of-range
      // marker.
      return (int) Point2D.distance(px,py,perpendicularITCPX,perpendicularITCPY);
   }
   
   // Takes a line through two points and a polygon (vector of points)
   //
   // Returns: A vector holding the hit point on the polygon's edges nearest to (x1,y1) and the index of that edge,
   //          or null if no edge is hit. Every computed intersection (possibly null) is added to allHits when it is given.
   public static Vector nearestPolygonHit(int x1, int y1, int x2, int y2, Vector polygonVerts, Vector allHits)
   {
      double nearestDistance = -1;
      int nearestIndex = -1;
      int finalX = 0;
      int finalY = 0;
      Vector returnVec = new Vector();
      for (int count = 0; count < polygonVerts.size(); count++)
      {
         Point segStartVert = (Point) polygonVerts.elementAt(count);
         Point segEndVert = null;
         if (count == (polygonVerts.size() - 1))
            segEndVert = (Point) polygonVerts.elementAt(0);
         else
            segEndVert = (Point) polygonVerts.elementAt(count + 1);
         int startX = (int) segStartVert.getX();
         int startY = (int) segStartVert.getY();
         int endX = (int) segEndVert.getX();
         int endY = (int) segEndVert.getY();
         Point interPoint = GeometryUtils.intersectLines(x1,y1,x2,y2,startX,startY,endX,endY);
         // One entry per edge, null included, is appended in edge order.
         if (allHits != null)
            allHits.addElement(interPoint);
         if (interPoint == null)
            continue;
         int tmpX = (int) interPoint.getX();
         int tmpY = (int) interPoint.getY();
         // The range test uses the truncated hit point.
         if (GeometryUtils.distanceToSegment(tmpX,tmpY,startX,startY,endX,endY) == -1)
            continue;
         // The line is not a ray, so hits on either side of (x1,y1) compete.
         double thisDist = Point2D.distance(tmpX,tmpY,x1,y1);
         if (nearestDistance == -1)
         {
            nearestDistance = thisDist;
            nearestIndex = count;
            finalX = tmpX;
            finalY = tmpY;
         }
         else if (thisDist < nearestDistance)
         {
            nearestDistance = thisDist;
            nearestIndex = count;
            finalX = tmpX;
            finalY = tmpY;
         }
      }
      // Element 0 is the hit Point and element 1 the Integer edge index.
      returnVec.addElement(new Point(finalX,finalY));
      returnVec.addElement(new Integer(nearestIndex));
      if (nearestIndex != -1)
         return returnVec;
      return null;
   }

   // Takes a line through two points and a path
   //
   // Returns: The same as nearestPolygonHit, using the line-to vertices of the path as the polygon.
   public static Vector nearestPathHit(int x1, int y1, int x2, int y2, GeneralPath thisPath, Vector allHits)
   {
      Vector polygonVerts = new Vector();
      // A null transform gives the path's own coordinates.
      PathIterator pi = thisPath.getPathIterator(null);
      while (!pi.isDone())
      {
         double coords[] = new double[6];
         // Six slots fit the largest segment, a cubic curve.
         int segType = pi.currentSegment(coords);
         switch (segType)
         {
            // only line-to vertices are collected
            case PathIterator.SEG_LINETO:
               Point linetoVert = new Point((int) coords[0],(int) coords[1]);
               polygonVerts.addElement(linetoVert);
               break;
            default:
               break;
         }
         pi.next();
      }
      return GeometryUtils.nearestPolygonHit(x1,y1,x2,y2,polygonVerts,allHits);
   }

   
   // Takes 2 points, and a thickness (1/2 height) for a dummy path to be constructed along it:
   // Returns: A closed four-sided outline which would be constructed along the line segment {(x1,y1),(x2,y2)} at a thickness of 2*thickness about the line.
   public static GeneralPath buildSegmentOutline(int x1, int y1, int x2, int y2, int thickness)
   {
      int cX1 = 0;
      int cY1 = 0;
      int cX2 = 0;
      int cY2 = 0;
      int cX3 = 0;
      int cY3 = 0;
      int cX4 = 0;
      int cY4 = 0;
      
      // Vertical segments give an infinite slope here; the x1 == x2 branch is tested before the
      // slope is used.
      double thisSlope = ((y1-y2)/ (double) (x1-x2));
      // hyp is floored but never below |y1-y2|, so sin stays within [0,1] and asin is defined. A
      // zero-length segment gives 0/0 = NaN, which the x1 == x2 branch keeps out of use.
      int hyp = (int) Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
      double opposite = Math.abs(y1-y2);
      double sin = opposite / hyp;
      double angle = Math.toDegrees(Math.asin(sin));
      // These are the offsets perpendicular to the segment: about thickness*|dy|/length and
      // thickness*|dx|/length.
      int offsetX = (int) (thickness * (Math.sin(Math.toRadians(angle))));
      int offsetY = (int) (thickness * (Math.cos(Math.toRadians(angle))));
      if (x1 == x2)
      {
         cX1 = x1 + thickness;
         cY1 = y1;
         cX2 = x1 - thickness;
         cY2 = y1;
         cX3 = x2 - thickness;
         cY3 = y2;
         cX4 = x2 + thickness;
         cY4 = y2;
      }
      else if (y1 == y2)
      {
         cX1 = x1;
         cY1 = y1+thickness;
         cX2 = x1;
         cY2 = y1-thickness;
         cX3 = x2;
         cY3 = y2-thickness;
         cX4 = x2;
         cY4 = y2+thickness;
      }
      else if (thisSlope < 0)
      {
         cX1 = x1 - offsetX;
         cY1 = y1 - offsetY;
         cX2 = x1 + offsetX;
         cY2 = y1 + offsetY;
         cX3 = x2 + offsetX;
         cY3 = y2 + offsetY;
         cX4 = x2 - offsetX;
         cY4 = y2 - offsetY;
      }
      else
      {
         // Example: (0,0)-(3,4) with thickness 10 gives offsets 8 and 6, corners (8,-6) and
         // (-8,6); (8,-6) dotted with (3,4) is 0.
         cX1 = x1 + offsetX;
         cY1 = y1 - offsetY;
         cX2 = x1 - offsetX;
         cY2 = y1 + offsetY;
         cX3 = x2 - offsetX;
         cY3 = y2 + offsetY;
         cX4 = x2 + offsetX;
         cY4 = y2 - offsetY;
      }
      GeneralPath outline = new GeneralPath();
      // Corners 1 and 2 lie either side of (x1,y1) and 3 and 4 either side of (x2,y2), so this
      // order goes round without crossing. The outline closes with a lineTo back to corner 1, not
      // closePath.
      outline.moveTo(cX1,cY1);
      outline.lineTo(cX2,cY2);
      outline.lineTo(cX3,cY3);
      outline.lineTo(cX4,cY4);
      outline.lineTo(cX1,cY1);
      return outline;   
   } 
   
   // returns the angle of the line from (x1,y1) to (x2,y2), measured from the positive x-axis
   // counter-clockwise on screen (where y grows downwards), in degrees
   public static double angleDegrees(int x1, int y1, int x2, int y2)
   {
      double opposite = Math.abs(y1-y2);
      double hypotenuse = Math.sqrt((x1-x2)*(x1-x2) + ((y1-y2)*(y1-y2)));
      double sin = opposite / hypotenuse;
      // asin gives 0 to 90 degrees from |dy|; the branches below place it in its quadrant, for a
      // result in [0,360). Example: (0,0) to (3,4) is below and right: asin(4/5) = 53.13, so 360 -
      // 53.13 = 306.87.
      double angle = Math.toDegrees(Math.asin(sin));
      double returnAngle = 0;
      // quadrant one (upper right)
      if (x2 > x1 && y2 < y1)
         returnAngle = angle;
      // lower right
      else if (x2 > x1 && y2 > y1)
         returnAngle = 360 - angle;
      // upper left
      else if (x2 < x1 && y2 < y1)
         returnAngle = 180 - angle;
         
      // lower left
      else if (x2 < x1 && y2 > y1)
         returnAngle = 180 + angle;   
      // positive y-axis
      else if (x2 == x1 && y2 > y1)
         returnAngle = 270;
      // negative y-axis
      else if (x2 == x1 && y2 < y1)
         returnAngle = 90;
      // positive x-axis
      else if (x2 > x1 && y2 == y1)
         returnAngle = 0;
      // negative x-axis
      else if (x2 < x1 && y2 == y1)
         returnAngle = 180;
         
      // Identical points match no branch and give 0.
      return returnAngle;
   }

}
