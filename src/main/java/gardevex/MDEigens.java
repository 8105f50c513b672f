/*
 * Computes eigenvalues and, when asked, eigenvectors of a real symmetric matrix in two stages that
 * share the input matrix. tred2_REAL reduces the matrix in place to tridiagonal form, filling a
 * diagonal array and an off-diagonal array, and for vectors it leaves the orthogonal transform in
 * the matrix. diag3Eigens then runs shifted QL sweeps on those arrays and applies each rotation to
 * the columns of that transform. With VALUESONLY the result holds one eigenvalue array sorted
 * largest first; otherwise it holds one [eigenvalue, eigenvector] pair per row, sorted by
 * eigenvalue descending.
 */
package gardevex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MDEigens {

  /**
   * Float.MIN_VALUE is the smallest positive float, about 1.4e-45; ZERO uses it as the threshold
   * below which a subdiagonal entry counts as zero.
   */
  private static final double FLT_MIN = Float.MIN_VALUE;

  /**
   * Caps the sweeps spent on a single eigenvalue; diag3Eigens reports a failure to converge when
   * one eigenvalue needs more than this.
   */
  public static int maxIters() {return 500;}

  /**
   * Overwrites X: afterwards it holds the eigenvector transform or leftover reduction data, so a
   * caller that still needs X must pass a copy.
   */
  public static ArrayList<Object> mdeigens_destroy_matrix(double [][]X, boolean VALUESONLY) {
    final int maxiterations=MDEigens.maxIters();
    if (X[0].length != X.length) Errors.errexit("input to MDEigens not square matrix");
    final int K = X.length;
    double [] d=new double[K];    // diagonal
    double [] e=new double[K];    // off-diagonal

    MDEigens.tred2_REAL (X, d, e, VALUESONLY);
   // diag3Eigens reads d1[i] as the coupling between rows i and i+1, which tred2 stored in e[i+1];
   // e[0] is always 0 there.
   ArrayList<Object> ev = MDEigens.diag3Eigens(d, Linalg.tail(e, K-1), X, maxiterations, VALUESONLY);
    return ev;
  }

  public static ArrayList<Object> mdeigens(double [][]X, boolean VALUESONLY) {
    return mdeigens_destroy_matrix(Linalg.copy(X), VALUESONLY);
  }

  public static double [] eigenvalues_destroy_matrix(double [][]X1) {
    final ArrayList<Object> ev = MDEigens.mdeigens(X1, true);
    return (double []) ev.get(0);
  }

    // Householder reduction of a real symmetric square n-by-n matrix a to tridiagonal form.
    // On output, d contains the diagonal and e the off-diagonal elements (e[0]=0).
    // Unless VALUESONLY is set, a is replaced by the orthogonal transformation matrix.
    private static void tred2_REAL (double [][] a, double []d, double []e, boolean VALUESONLY) {
        final int n = d.length;
        double f,g,h,hh,scale;
        // iterate from n-1 to 1 (zero is boundary problem, fixed below)
        for (int i=n-1; i>=1; --i) {
              h=scale=0.0;
              final int l=i-1;
              // When i is 1 (l is 0), row i has only one entry left of the diagonal, so it is
              // already tridiagonal and no reflection is built; for n of 2 this holds for every
              // row.
              if (l > 0) {
                    for (int k=0; k<=l; k++) {
                          scale += Math.abs(a[i][k]);
                    }
                    if (scale == 0.0) { // Skip transformation.
                          e[i]=a[i][l];
                    } else{
                          for (int k=0; k<=l; k++) {
                                a[i][k] /= scale;
                                h += a[i][k]*a[i][k];// Form in h.
                          }
                          f=a[i][l];
                          // g takes the sign opposite to f so that f-g adds magnitudes instead of
                          // cancelling; e.g. f=3 and h=25 give g=-5, a[i][l]=8 and h=25+15=40.
                          g=f>=0.0 ? -Math.sqrt(h) : Math.sqrt(h);
                          e[i]=scale * g;
                          h -= f*g;
                          a[i][l]=f-g;
                          f=0.0;
                          for (int j=0; j<=l; j++) {
                               a[j][i]=a[i][j]/h;// Store u/H in column i of a.
                               g=0.0;
                               for (int k=0; k<=j; k++) {
                                     g += a[j][k]*a[i][k];
                               }
                               for (int k=j+1; k<=l; k++) {
                                     g += a[k][j]*a[i][k];
                               }
                               e[j]=g/h;
                               f += e[j]*a[i][j];
                         }
                         hh=f/(h+h);// Form K.
                         for (int j=0; j<=l; j++) {
                               // Form q and store in e overwriting p.
                               f=a[i][j];
                               // q overwrites p in e[j] before row j is reduced, and every e[k]
                               // with k<=j is already q when the inner loop reads it.
                               g=e[j] -= hh*f;
                               for (int k=0; k<=j; k++) {// Reduce a.
                                      a[j][k] -= (f*e[k]+g*a[i][k]);
                               }
                         }
                  }
            } else{
                  e[i]=a[i][l];
            }
            // Until the accumulation phase, d[i] holds H, and a nonzero value there marks row i as
            // carrying a reflection.
            d[i]=h;
      }
      d[0]=0.0;
      e[0]=0.0;
      if (!VALUESONLY) {
            for (int i=0; i<n; i++) {
                  if (d[i] != 0.0) { // This block skipped when i = 0.
                        for (int j=0; j<=i-1; j++) {
                              g=0.0;
                              for (int k=0; k<=i-1; k++) {// Use u and u/H stored in a to form PQ.
                                    g += a[i][k]*a[k][j];
                              }
                              for (int k=0; k<=i-1; k++) {
                                    a[k][j] -= g*a[k][i];
                              }
                        }
                  }
                  d[i]=a[i][i];
                  a[i][i]=1.0;// Reset row and column of a to identity matrix for next iteration.
                  for (int j=0; j<=i-1; j++) {
                        a[j][i]=a[i][j]=0.0;
                  }
            }
      } else for (int i=0; i<n; i++) d[i]=a[i][i];
  }                             // END tred2

    // pythag
    private static final double SQR(final double a) { return (a) == 0.0 ? 0.0 : (a)*(a);}

    /**
     * Returns sqrt(a*a+b*b) without squaring the larger magnitude, so large inputs do not
     * overflow; e.g. pythag(3,4) takes the second branch and computes 4*sqrt(1+0.5625)=5.
     */
    private static double pythag (final double a, final double b) {
        final double absa, absb;
        absa=Math.abs(a);
        absb=Math.abs(b);
        if (absa > absb) return absa*Math.sqrt(1.0+SQR(absb/absa));
        else return absb == 0.0 ? 0.0 : absb*Math.sqrt(1.0+SQR(absa/absb));
    }

  /**
   * Returns |a| with the sign of b, where b=0 counts as positive; e.g. SIGN(3,-2) is -3.
   */
  private static final double SIGN(final double a, final double b) {return b >= 0.0 ? Math.abs(a) : -Math.abs(a);}

  private static final boolean ZERO(final double a) {return (a) > -FLT_MIN && (a) < FLT_MIN;}

  // compute eigenvalues and (unless VALUESONLY) eigenvectors of a tridiagonal matrix
  public static ArrayList<Object> diag3Eigens(double []d0, double []d1, double [][]Q, int maxiterations, boolean VALUESONLY) {
    int i,iter,l,m;
    int k;
    int iter_max=0;
    double b,s,c,p,r,f,g;
    final int rowDIM=d0.length;
if (d1.length != rowDIM-1 && d1.length != rowDIM)
    Errors.errexit("wrong dimensions of diag arrays: diag0 is "+rowDIM+" diag1 is "+d1.length);
    // d is a working copy of the subdiagonal with a trailing 0, which stops the split search at
    // rowDIM-1 and leaves d1 untouched; d0, by contrast, is overwritten with the eigenvalues.
    final double [] d = new double[rowDIM];
    for (int ii=0; ii<rowDIM-1; ii++) d[ii]=d1[ii];
    d[rowDIM-1]=0.0;
    for (l=0; l<rowDIM; l++) {
      iter=0;
      do{
        for (m=l; m<rowDIM-1; m++) {
          if (ZERO(d[m])) break;
        }
        if (m != l) {
          if (++iter > iter_max) iter_max = iter;
          if (iter > maxiterations) Errors.errexit("failed to converge");
          // The shift comes from the 2x2 block at l, and adding SIGN(r,g) matches signs so the
          // denominator cannot cancel; e.g. d0[l]=1, d0[l+1]=3 and d[l]=1 give g=1, r=1.414 and
          // denominator 2.414.
          g  = (d0[l+1]-d0[l])/(2.0*d[l]);
          r=pythag(g,1.0);
          g=d0[m]-d0[l]+d[l]/(g+SIGN(r,g));
          s=c=1.0;
          p=0.0;
          for (i=m-1; i>=l; i--) {
            f=s*d[i];
            b=c*d[i];
            d[i+1]=r=pythag(f,g);
            // A zero r means the rotation underflowed: the partial shift p is applied to d0[i+1],
            // d[m] is cleared, and the do loop repeats the split search for the same l.
            if (r == 0.0) {
              d0[i+1] -= p;
              d[m]=0;
              break;
            }
            s=f/r;
            c=g/r;
            g=d0[i+1]-p;
            r=(d0[i]-g)*s+2.0*c*b;
            d0[i+1]=g+(p=s*r);
            g=c*r-b;
            // Next loop can be omitted if eigenvectors not wanted
            if (!VALUESONLY) {
              // Applies the same rotation to columns i and i+1 of Q, so that Q's columns
              // accumulate the eigenvectors.
              for (k=0; k<rowDIM; k++) {
                f=Q[k][i+1];
                Q[k][i+1]=s*Q[k][i]+c*f;
                Q[k][i]=c*Q[k][i]-s*f;
              }
            }
          }
          // This update is skipped only when the sweep broke off at some i at or above l.
          if (r != 0.0 || i < l) {
            d0[l] -= p;
            d[l]=g;
            d[m]=0.0;
          }
        }
      } while (m != l);
    }
    // The rows of Q are taken as eigenvectors below, so Q goes through Linalg.transposeInplace
    // first.
    if (!VALUESONLY) Linalg.transposeInplace(Q);
    final ArrayList<Object> result = new ArrayList<>(rowDIM);
    if (VALUESONLY) {
      // Sorting ascending and then reversing leaves the caller's own d0 array in descending order;
      // e.g. {2,5,1} ends as {5,2,1}.
      Arrays.sort(d0);
      reverseOrder(d0);
      result.add(d0);
    } else {
      for (i=0;i<rowDIM;i++) {
        final ArrayList<Object> ev = new ArrayList<>(2);
        ev.add(0,new Double(d0[i]));
        ev.add(1,Q[i]);
        result.add(i,ev);
      }
      Collections.sort(result,new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
          final Double e1 = (Double ) ((ArrayList) o1).get(0);
          final Double e2 = (Double ) ((ArrayList) o2).get(0);
          return Double.compare(e2,e1);
        }
      });
    }
    return result;
  }

  /**
   * Reverses A in place by swapping from both ends, and the middle element of an odd length stays
   * put; e.g. {1,2,3} becomes {3,2,1}.
   */
  private static void reverseOrder(double [] A) {
    final int rowDIM=A.length;
    for (int i=0,j=rowDIM; i<rowDIM/2; i++)
      { double t= A [--j]; A [j]=A [i]; A [i]=t; }
  } // END reverseOrder
}
