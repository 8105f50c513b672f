/*
 * Resamples images stored as row-major arrays (int or double, two-dimensional or channel-stacked)
 * through an affine map from output pixels to input coordinates, using bilinear interpolation with
 * edges clamped. The public entry points narrow from general to special: affine sends an exact
 * identity linear part to translation, and translation sends whole-number offsets to shift, which
 * is a plain clamped copy. Each entry point fills an inclusive output window whose coordinates are
 * counted from the window start, and the short overloads cover all of p01. scales and fitSize
 * build the coefficients for resizing, and affineWindow2Window builds coefficients that stretch
 * one window onto another.
 */
package gardevex;

public class MyWarp 
{

// bilinear interpolation of the four corner values at fractional offsets s (columns) and t (rows)
private static final double bilinear( int v00, int v01, int v10, int v11, double s, double t )
{
// Rewrites v00(1-s)(1-t) + v01 s(1-t) + v10(1-s)t + v11 st as v00 + s*dv01 + t*(v10-v00) +
// s*t*(v00-v01-v10+v11), which needs fewer multiplies. With v00=0, v01=10, v10=20, v11=30 and
// s=t=0.5, the cross term is 0 and the result is 0+5+10 = 15.
int dv01 = v01-v00;
return ( (double) v00+(s*(t*((double)(v11-dv01-v10))+(double)dv01)+t*((double)(v10-v00))) );
}

/**
 * Same formula as the int form, carried out entirely in double.
 */
private static final double bilinear(double  v00, double v01, double v10, double v11, double s, double t )
{
double dv01 = v01-v00;
return ( v00+(s*(t*(v11-dv01-v10)+dv01)+t*(v10-v00)) );
}

// samples p00 at column I, row J (clamped to the image) and stores the result in p01[j][i]
private static final void bilinear( int i, int j, double I, double J, int[ ][ ] p00, int[ ][ ] p01, int Nincols1, int Ninrows1 )
{
int v00, v01, v10, v11;
double s, t;
int rowP, rowM, colP, colM;

// Off-image coordinates clamp both neighbours to the same edge index, so the weight on the missing
// neighbour multiplies a zero difference. With Nincols1=9 and I=-2.5, colM and colP both become 0
// and s is -2.5, but v01-v00 and v11-v10 are both 0, so the result is the edge column's value.
// Edge pixels are therefore replicated outward.
colM = (int)Math.floor(I);
colP = colM+1;
if(colM > Nincols1) colM = Nincols1;
if(colP > Nincols1) colP = Nincols1;
if(colM < 0) colM = 0;
if(colP < 0) colP = 0;
// s is measured from the clamped colM, so it can leave the 0..1 range off the image. The equal
// clamped neighbours cancel it, as traced above.
s = I - colM;

rowM = (int)Math.floor(J);
rowP = rowM+1;
if(rowM > Ninrows1) rowM = Ninrows1;
if(rowP > Ninrows1) rowP = Ninrows1;
if(rowM < 0) rowM = 0;
if(rowP < 0) rowP = 0;
t = J - rowM;

v00 = p00[rowM][colM];
v01 = p00[rowM][colP];
v10 = p00[rowP][colM];
v11 = p00[rowP][colP];

// Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
p01[j][i] = (int)Math.round(bilinear(v00, v01, v10, v11, s, t));
}

/**
 * Double form of the sampler above, with the same clamping. It stores the unrounded value.
 */
private static final void bilinear( int i, int j, double I, double J, double[ ][ ] p00, double[ ][ ] p01, int Nincols1, int Ninrows1 )
{
double v00, v01, v10, v11;
double s, t;
int rowP, rowM, colP, colM;

colM = (int)Math.floor(I);
colP = colM+1;
if(colM > Nincols1) colM = Nincols1;
if(colP > Nincols1) colP = Nincols1;
if(colM < 0) colM = 0;
if(colP < 0) colP = 0;
s = I - colM;

rowM = (int)Math.floor(J);
rowP = rowM+1;
if(rowM > Ninrows1) rowM = Ninrows1;
if(rowP > Ninrows1) rowP = Ninrows1;
if(rowM < 0) rowM = 0;
if(rowP < 0) rowP = 0;
t = J - rowM;

v00 = p00[rowM][colM];
v01 = p00[rowM][colP];
v10 = p00[rowP][colM];
v11 = p00[rowP][colP];

p01[j][i] = bilinear(v00, v01, v10, v11, s, t);
}

/**
 * The neighbour indices and weights are computed once and reused for every channel. Channels run
 * over p01.length and are skipped where p00[ch] is null. So p00 needs at least as many channels as
 * p01, and p01[ch] must exist wherever p00[ch] does.
 */
private static final void bilinear( int i, int j, double I, double J, int[ ][ ][ ] p00, int[ ][ ][ ] p01, int Nincols1, int Ninrows1 )
{
int v00, v01, v10, v11;
double s, t;
int Np01;
int rowP, rowM, colP, colM;
int ch;

colM = (int)Math.floor(I);
colP = colM+1;
if(colM > Nincols1) colM = Nincols1;
if(colP > Nincols1) colP = Nincols1;
if(colM < 0) colM = 0;
if(colP < 0) colP = 0;
s = I - colM;

rowM = (int)Math.floor(J);
rowP = rowM+1;
if(rowM > Ninrows1) rowM = Ninrows1;
if(rowP > Ninrows1) rowP = Ninrows1;
if(rowM < 0) rowM = 0;
if(rowP < 0) rowP = 0;
t = J - rowM;

Np01 = p01.length;
for ( ch=0; ch<Np01; ch++ )
  if ( p00[ch]!=null )
    {
    v00 = p00[ch][rowM][colM];
    v01 = p00[ch][rowM][colP];
    v10 = p00[ch][rowP][colM];
    v11 = p00[ch][rowP][colP];
    p01[ch][j][i] = (int)Math.round(bilinear(v00, v01, v10, v11, s, t));
    }
}

/**
 * Double counterpart of the channel sampler above, without rounding.
 */
private static final void bilinear( int i, int j, double I, double J, double[ ][ ][ ] p00, double[ ][ ][ ] p01, int Nincols1, int Ninrows1 )
{
double v00, v01, v10, v11;
double s, t;
int Np01;
int rowP, rowM, colP, colM;
int ch;

colM = (int)Math.floor(I);
colP = colM+1;
if(colM > Nincols1) colM = Nincols1;
if(colP > Nincols1) colP = Nincols1;
if(colM < 0) colM = 0;
if(colP < 0) colP = 0;
s = I - colM;

rowM = (int)Math.floor(J);
rowP = rowM+1;
if(rowM > Ninrows1) rowM = Ninrows1;
if(rowP > Ninrows1) rowP = Ninrows1;
if(rowM < 0) rowM = 0;
if(rowP < 0) rowP = 0;
t = J - rowM;

Np01 = p01.length;
for ( ch=0; ch<Np01; ch++ )
  if ( p00[ch]!=null )
    {
    v00 = p00[ch][rowM][colM];
    v01 = p00[ch][rowM][colP];
    v10 = p00[ch][rowP][colM];
    v11 = p00[ch][rowP][colP];
    p01[ch][j][i] = bilinear(v00, v01, v10, v11, s, t);
    }
}

/**
 * M holds the six coefficients in the order a00, a01, a02, a10, a11, a12, and only those six
 * entries are read.
 */
public static void affine( double[ ] M, int[ ][ ] p00, int[ ][ ] p01 )
{
affine( M[0], M[1], M[2], M[3], M[4], M[5], p00, p01 );
}

/**
 * imlim is {first row, first column, last row, last column} of the output window, in the order
 * stI, stJ, edI, edJ.
 */
public static void affine( double[ ] M, int[ ][ ] p00, int[ ][ ] p01, int[ ] imlim )
{
affine( M[0], M[1], M[2], M[3], M[4], M[5], p00, p01, imlim[0], imlim[1], imlim[2], imlim[3] );
}

/**
 * Covers all of p01: rows 0..p01.length-1 and columns 0..p01[0].length-1.
 */
public static void affine( double  a00, double  a01, double  a02, double  a10, double  a11, double  a12,
                           int[ ][ ] p00, int[ ][ ] p01 )
{
affine( a00, a01, a02, a10, a11, a12,
        p00, p01,
        0, 0, p01.length-1, p01[0].length-1 );
}

/**
 * Both window bounds are inclusive, so stI=2 and edI=5 give four output rows. Pixels of p01
 * outside the window are left untouched.
 */
public static void affine( double  a00, double  a01, double  a02, double  a10, double  a11, double  a12,
                           int[ ][ ] p00, int[ ][ ] p01,
                           int stI, int stJ, int edI, int edJ )
{
// p01(i,j) = p00(M(i,j))

if ( a00==1 && a01==0 && a10==0 && a11==1 )
  {
  // Only an exact identity linear part takes this path, since the compare is exact. A value such
  // as 0.9999999 stays on the general path. a02 is the column offset and a12 the row offset.
  translation( a02, a12, p00, p01, stI, stJ, edI, edJ );
  return;
  }

double  I, J;
int Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
double ccI, ccJ;

Ninrows1 = p00.length;
Nincols1 = p00[0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
// After the decrements, Ninrows1 and Nincols1 are the last valid row and column index, which serve
// as the clamp limits in the sampler.
Ninrows1 -= 1;
Nincols1 -= 1;

ccI = a02;
ccJ = a12;
for(i=0; i<Noutrows; i++)
  {
  I = 0;
  J = 0;
  for(j=0; j<Noutcols; j++)
    {
    // For output row i and column j (both relative to the window start), the input column is a02
    // + a01*i + a00*j. The input row is a12 + a11*i + a10*j. The window start itself is not added.
    // The sums build up by repeated addition, so rounding error grows along each row.
    bilinear( j+stJ, i+stI, ccI+I, ccJ+J, p00, p01, Nincols1, Ninrows1 );
    // With a00=2 and a02=0.5, row 0 samples input columns 0.5, 2.5, 4.5 and so on.
    I += a00;
    J += a10;
    }
  ccI += a01;
  ccJ += a11;
  }
}

public static void affine( double[ ] M, double[ ][ ] p00, double[ ][ ] p01 )
{
affine( M[0], M[1], M[2], M[3], M[4], M[5], p00, p01 );
}

public static void affine( double[ ] M, double[ ][ ] p00, double[ ][ ] p01, int[ ] imlim )
{
affine( M[0], M[1], M[2], M[3], M[4], M[5], p00, p01, imlim[0], imlim[1], imlim[2], imlim[3] );
}

public static void affine( double  a00, double  a01, double  a02, double  a10, double  a11, double  a12,
                           double[ ][ ] p00, double[ ][ ] p01 )
{
affine( a00, a01, a02, a10, a11, a12,
        p00, p01,
        0, 0, p01.length-1, p01[0].length-1 );
}

/**
 * Same traversal as the int version, except that values are stored unrounded.
 */
public static void affine( double  a00, double  a01, double  a02, double  a10, double  a11, double  a12,
                           double[ ][ ] p00, double[ ][ ] p01,
                           int stI, int stJ, int edI, int edJ )
{
// p01(i,j) = p00(M(i,j))

if ( a00==1 && a01==0 && a10==0 && a11==1 )
  {
  translation( a02, a12, p00, p01, stI, stJ, edI, edJ );
  return;
  }

double  I, J;
int Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
double ccI, ccJ;

Ninrows1 = p00.length;
Nincols1 = p00[0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

ccI = a02;
ccJ = a12;
for(i=0; i<Noutrows; i++)
  {
  I = 0;
  J = 0;
  for(j=0; j<Noutcols; j++)
    {
    bilinear( j+stJ, i+stI, ccI+I, ccJ+J, p00, p01, Nincols1, Ninrows1 );
    I += a00;
    J += a10;
    }
  ccI += a01;
  ccJ += a11;
  }
}

/** the index of the first channel that is not null, or p.length when every channel is null */
private static int firstChannel( double[ ][ ][ ] p )
{
// For a zero-length array the loop does not run and 0 is returned, which equals p.length.
int ch = 0;
while ( ch<p.length && p[ch]==null ) ch++;
return( ch );
}

public static void affine( double[ ] M, double[ ][ ][ ] p00, double[ ][ ][ ] p01 )
{
affine( M[0], M[1], M[2], M[3], M[4], M[5], p00, p01 );
}

public static void affine( double[ ] M, double[ ][ ][ ] p00, double[ ][ ][ ] p01, int[ ] imlim )
{
affine( M[0], M[1], M[2], M[3], M[4], M[5], p00, p01, imlim[0], imlim[1], imlim[2], imlim[3] );
}

public static void affine( double  a00, double  a01, double  a02, double  a10, double  a11, double  a12,
                           double[ ][ ][ ] p00, double[ ][ ][ ] p01 )
{
// The window is the first non-null output channel; null channels are skipped.
int ch = firstChannel( p01 );
// When every output channel is null, ch equals p01.length and indexing p01[ch] raises
// ArrayIndexOutOfBoundsException.
affine( a00, a01, a02, a10, a11, a12,
        p00, p01,
        0, 0, p01[ch].length-1, p01[ch][0].length-1 );
}

public static void affine( double  a00, double  a01, double  a02, double  a10, double  a11, double  a12,
                           double[ ][ ][ ] p00, double[ ][ ][ ] p01,
                           int stI, int stJ, int edI, int edJ )
{
// p01(i,j) = p00(M(i,j))

if ( a00==1 && a01==0 && a10==0 && a11==1 )
  {
  translation( a02, a12, p00, p01, stI, stJ, edI, edJ );
  return;
  }

double  I, J;
int Ninrows1, Nincols1, Noutrows, Noutcols;
int Nch, i, j;
double ccI, ccJ;

Nch = p00.length;
// A mismatch in channel count between p00 and p01 goes to Errors.errexit before any pixel is
// written.
if ( p01.length!=Nch )
  Errors.errexit( "incompatible dims in affine_T3D_d2d" );
// Input sizes are taken from the first non-null channel, so every channel is expected to share
// them.
i = firstChannel( p00 );
Ninrows1 = p00[i].length;
Nincols1 = p00[i][0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

ccI = a02;
ccJ = a12;
// Same traversal as the two-dimensional form. Each sampler call writes every channel that is
// non-null in p00 at one output pixel.
for(i=0; i<Noutrows; i++)
  {
  I = 0;
  J = 0;
  for(j=0; j<Noutcols; j++)
    {
    bilinear( j+stJ, i+stI, ccI+I, ccJ+J, p00, p01, Nincols1, Ninrows1 );
    I += a00;
    J += a10;
    }
  ccI += a01;
  ccJ += a11;
  }
}

/**
 * The warp runs on the three-dimensional arrays that ColorStuff.overlayColor returns for p00 and
 * p01, and it writes into p01CT.
 */
public static void affine_ColorT2D( double[ ] M, double[ ][ ] p00, double[ ][ ] p01 )
{
double[ ][ ][ ] p00CT = ColorStuff.overlayColor( p00 ),
                p01CT = ColorStuff.overlayColor( p01 );
affine( M, p00CT, p01CT );
}

public static void affine_ColorT2D( double[ ] M, double[ ][ ] p00, double[ ][ ] p01, int[ ] imlim )
{
double[ ][ ][ ] p00CT = ColorStuff.overlayColor( p00 ),
                p01CT = ColorStuff.overlayColor( p01 );
affine( M, p00CT, p01CT, imlim );
}

/**
 * True when v has no fractional part and fits the int range. For example, 3.0 passes and 3.5
 * fails. NaN fails because the cast gives 0, and 1e10 fails because the cast saturates to
 * Integer.MAX_VALUE.
 */
private static final boolean isInteger( double  v )
{
return ((int)v)==v;
}

/**
 * Covers all of p01. dI moves the sampling point along columns and dJ along rows.
 */
public static void translation( double  dI, double  dJ, int[ ][ ] p00, int[ ][ ] p01 )
{
translation( dI, dJ, p00, p01, 0, 0, p01.length-1, p01[0].length-1 );
}

public static void translation( double  dI, double  dJ,
                                int[ ][ ] p00, int[ ][ ] p01,
                                int stI, int stJ, int edI, int edJ )
{
// Whole-number offsets leave both fractions at zero, and then bilinear returns v00 exactly. shift
// produces those same clamped pixels without the interpolation work.
if ( isInteger(dI) && isInteger(dJ) )
  {
  shift( (int)dI, (int)dJ, p00, p01, stI, stJ, edI, edJ );
  return;  
  }

double  I, J;
int Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
int rowOff, colOff;
int IP, IM, JP, JM;
int v00, v01, v10, v11; 

Ninrows1 = p00.length;
Nincols1 = p00[0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

// dJ shifts rows, dI shifts columns
rowOff = (int)Math.floor(dJ);
J = dJ-rowOff;
colOff = (int)Math.floor(dI);
I = dI-colOff;

for(i=0; i<Noutrows; i++)
  {
  // IM and IP are source row indices here. They are clamped once per output row because rowOff
  // does not change along a row.
  IM = i+rowOff;
  IP = IM+1;
  if(IM > Ninrows1) IM = Ninrows1;
  if(IP > Ninrows1) IP = Ninrows1;
  if(IM < 0) IM = 0;
  if(IP < 0) IP = 0;

  for(j=0; j<Noutcols; j++)
    {
    JM = j+colOff;
    JP = JM+1;
    if(JM > Nincols1) JM = Nincols1;
    if(JP > Nincols1) JP = Nincols1;
    if(JM < 0) JM = 0;
    if(JP < 0) JP = 0;

    v00 = p00[IM][JM];
    v01 = p00[IM][JP];
    v10 = p00[IP][JM];
    v11 = p00[IP][JP];

    p01[i+stI][j+stJ] = (int)Math.round(bilinear(v00, v01, v10, v11, I, J));
    }
  }
}

public static void translation( double  dI, double  dJ, double[ ][ ] p00, double[ ][ ] p01 )
{
translation( dI, dJ, p00, p01, 0, 0, p01.length-1, p01[0].length-1 );
}

/**
 * Double version of the translation above. It stores unrounded values.
 */
public static void translation( double  dI, double  dJ,
                                double[ ][ ] p00, double[ ][ ] p01,
                                int stI, int stJ, int edI, int edJ )
{
if ( isInteger(dI) && isInteger(dJ) )
  {
  shift( (int)dI, (int)dJ, p00, p01, stI, stJ, edI, edJ );
  return;  
  }

double  I, J, v00, v01, v10, v11;
int Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
int rowOff, colOff;
int IP, IM, JP, JM;

Ninrows1 = p00.length;
Nincols1 = p00[0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

// dJ shifts rows, dI shifts columns
rowOff = (int)Math.floor(dJ);
J = dJ-rowOff;
colOff = (int)Math.floor(dI);
I = dI-colOff;

for(i=0; i<Noutrows; i++)
  {
  IM = i+rowOff;
  IP = IM+1;
  if(IM > Ninrows1) IM = Ninrows1;
  if(IP > Ninrows1) IP = Ninrows1;
  if(IM < 0) IM = 0;
  if(IP < 0) IP = 0;

  for(j=0; j<Noutcols; j++)
    {
    JM = j+colOff;
    JP = JM+1;
    if(JM > Nincols1) JM = Nincols1;
    if(JP > Nincols1) JP = Nincols1;
    if(JM < 0) JM = 0;
    if(JP < 0) JP = 0;

    v00 = p00[IM][JM];
    v01 = p00[IM][JP];
    v10 = p00[IP][JM];
    v11 = p00[IP][JP];

    p01[i+stI][j+stJ] = bilinear(v00, v01, v10, v11, I, J);
    }
  }
}

/**
 * The window is sized from p01[0], so channel 0 of p01 must be non-null.
 */
public static void translation( double  dI, double  dJ, double[ ][ ][ ] p00, double[ ][ ][ ] p01 )
{
translation( dI, dJ, p00, p01, 0, 0, p01[0].length-1, p01[0][0].length-1 );
}

public static void translation( double  dI, double  dJ,
                                double[ ][ ][ ] p00, double[ ][ ][ ] p01,
                                int stI, int stJ, int edI, int edJ )
{
if ( isInteger(dI) && isInteger(dJ) )
  {
  shift( (int)dI, (int)dJ, p00, p01, stI, stJ, edI, edJ );
  return;  
  }

double  I, J, v00, v01, v10, v11;
int Ninrows1, Nincols1, Noutrows, Noutcols;
int ch, Nch, i, j;
int rowOff, colOff;
int IP, IM, JP, JM;

// Channel 0 of p00 supplies the clamp limits for every channel, so all channels are expected to
// share its size.
Nch = p00.length;
if ( p01.length!=Nch )
  Errors.errexit( "incompatible dims in affine_T3D_d2d" );
Ninrows1 = p00[0].length;
Nincols1 = p00[0][0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

// dJ shifts rows, dI shifts columns
rowOff = (int)Math.floor(dJ);
J = dJ-rowOff;
colOff = (int)Math.floor(dI);
I = dI-colOff;

for(i=0; i<Noutrows; i++)
  {
  IM = i+rowOff;
  IP = IM+1;
  if(IM > Ninrows1) IM = Ninrows1;
  if(IP > Ninrows1) IP = Ninrows1;
  if(IM < 0) IM = 0;
  if(IP < 0) IP = 0;

  for(j=0; j<Noutcols; j++)
    {
    JM = j+colOff;
    JP = JM+1;
    if(JM > Nincols1) JM = Nincols1;
    if(JP > Nincols1) JP = Nincols1;
    if(JM < 0) JM = 0;
    if(JP < 0) JP = 0;

    // The clamped indices and weights are shared by all channels. A null input channel leaves its
    // output channel untouched.
    for(ch=0; ch<Nch; ch++)
      if ( p00[ch]!=null )
        {
        v00 = p00[ch][IM][JM];
        v01 = p00[ch][IM][JP];
        v10 = p00[ch][IP][JM];
        v11 = p00[ch][IP][JP];
    
        p01[ch][i+stI][j+stJ] = bilinear(v00, v01, v10, v11, I, J);
        }
    }
  }
}

/**
 * Copies p00 into p01 offset by whole pixels, replicating edge pixels. dI moves columns and dJ
 * moves rows.
 */
public static void shift( int dI, int dJ, int[ ][ ] p00, int[ ][ ] p01 )
{
shift( dI, dJ, p00, p01, 0, 0, p01.length-1, p01[0].length-1 );
}

public static void shift( int dI, int dJ, int[ ][ ] p00, int[ ][ ] p01,
                          int stI, int stJ, int edI, int edJ )
{
int Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
int IM, JM;

Ninrows1 = p00.length;
Nincols1 = p00[0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

for(i=0; i<Noutrows; i++)
  {
  // Here JM is the source row and IM is the source column. Clamping replicates edges: dJ=-3 fills
  // output rows 0..3 with input row 0.
  JM = i+dJ;
  if(JM<0) JM = 0;
  if(JM>Ninrows1) JM = Ninrows1;

  for(j=0; j<Noutcols; j++)
    {
    IM = j+dI;
    if(IM<0) IM = 0;
    if(IM>Nincols1) IM = Nincols1;

    p01[i+stI][j+stJ] = p00[JM][IM];
    }
  }
}

public static void shift( int dI, int dJ, double[ ][ ] p00, double[ ][ ] p01 )
{
shift( dI, dJ, p00, p01, 0, 0, p01.length-1, p01[0].length-1 );
}

/**
 * Double version of the clamped copy above.
 */
public static void shift( int dI, int dJ, double[ ][ ] p00, double[ ][ ] p01,
                          int stI, int stJ, int edI, int edJ )
{
int Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
int IM, JM;

Ninrows1 = p00.length;
Nincols1 = p00[0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

for(i=0; i<Noutrows; i++)
  {
  JM = i+dJ;
  if(JM<0) JM = 0;
  if(JM>Ninrows1) JM = Ninrows1;

  for(j=0; j<Noutcols; j++)
    {
    IM = j+dI;
    if(IM<0) IM = 0;
    if(IM>Nincols1) IM = Nincols1;

    p01[i+stI][j+stJ] = p00[JM][IM];
    }
  }
}

/**
 * The window is sized from p01[0], so channel 0 of p01 must be non-null.
 */
public static void shift( int dI, int dJ, double[ ][ ][ ] p00, double[ ][ ][ ] p01 )
{
shift( dI, dJ, p00, p01, 0, 0, p01[0].length-1, p01[0][0].length-1 );
}

public static void shift( int dI, int dJ,
                          double[ ][ ][ ] p00, double[ ][ ][ ] p01,
                          int stI, int stJ, int edI, int edJ )
{
int ch, Nch, Ninrows1, Nincols1, Noutrows, Noutcols;
int i, j;
int IM, JM;

Nch = p00.length;
if ( p01.length!=Nch )
  Errors.errexit( "incompatible dims in shift_T3D_d2d" );
// Input size comes from channel 0 of p00 and applies to every channel.
Ninrows1 = p00[0].length;
Nincols1 = p00[0][0].length;
Noutrows = edI-stI+1;
Noutcols = edJ-stJ+1;
Ninrows1 -= 1;
Nincols1 -= 1;

for(i=0; i<Noutrows; i++)
  {
  JM = i+dJ;
  if(JM<0) JM = 0;
  if(JM>Ninrows1) JM = Ninrows1;

  for(j=0; j<Noutcols; j++)
    {
    IM = j+dI;
    if(IM<0) IM = 0;
    if(IM>Nincols1) IM = Nincols1;

    // Null input channels are skipped, which leaves the matching output channel untouched.
    for(ch=0; ch<Nch; ch++)
      if ( p00[ch]!=null )
        p01[ch][i+stI][j+stJ] = p00[ch][JM][IM];
    }
  }
}

/**
 * Builds coefficients for affine that stretch output window w01 over input window w00. The result
 * has scale and offset only, with no rotation or shear.
 */
public static double[ ] affineWindow2Window( int[ ] w00, int[ ] w01 )
{
double  stI, stJ, edI, edJ;
double  stOI, stOJ, edOI, edOJ;
stI = w00[0];
stJ = w00[1];
edI = w00[2];
edJ = w00[3];
stOI = w01[0];
stOJ = w01[1];
edOI = w01[2];
edOJ = w01[3];

// A first and last index that are equal in the output window would make a denominator below zero,
// so that case is sent to Errors.errexit.
if ( stOJ==edOJ || stOI==edOI )
  Errors.errexit( "affineWindow2Window: out window is too small."+
           "Min size is 2x2" );

double  ai, aj, di, dj;
// w[1]/w[3] are the first and last columns, and w[0]/w[2] are the first and last rows. Column stOJ
// maps to stJ and column edOJ maps to edJ. affine with imlim counts the output coordinates from
// the window start, so the map starts at stJ: input columns 2..11 and output columns 5..24 give
// ai=9/19 and di=2.
ai = (edJ-stJ)/(edOJ-stOJ);
di = stJ;
aj = (edI-stI)/(edOI-stOI);
dj = stI;
return( new double[ ] { ai, 0, di, 0, aj, dj } );
}

/**
 * Resamples window w00 of p00 into window outwindow of p01. Pixels of p01 outside outwindow keep
 * their values.
 */
public static void fitSize( int[ ] w00, int[ ][ ] p00, int[ ] outwindow, int[ ][ ] p01 )
{
affine( affineWindow2Window( w00, outwindow ),
        p00,
        p01,
        outwindow );
}

public static void fitSize( int[ ] w00, double[ ][ ] p00, int[ ] outwindow, double[ ][ ] p01 )
{
affine( affineWindow2Window( w00, outwindow ),
        p00,
        p01,
        outwindow );
}

public static void fitSize( int[ ] w00, double[ ][ ][ ] p00, int[ ] outwindow, double[ ][ ][ ] p01 )
{
affine( affineWindow2Window( w00, outwindow ),
        p00,
        p01,
        outwindow );
}

/**
 * Same as the two-dimensional double fitSize, but the warp runs through affine_ColorT2D.
 */
public static void fitSizeColorT2D( int[ ] w00, double[ ][ ] p00, int[ ] outwindow, double[ ][ ] p01 )
{
affine_ColorT2D( affineWindow2Window( w00, outwindow ),
                 p00,
                 p01,
                 outwindow );
}

/**
 * Each axis scales by old size over new size and is offset by (scale-1)/2 so that pixel centres
 * line up. Shrinking 4 columns to 2 gives ai=2 and offset 0.5, so output columns sample input 0.5
 * and 2.5, halfway between each input pair. Growing 2 columns to 4 gives ai=0.5 and offset -0.25,
 * so sampling runs from -0.25 to 1.25 and the ends clamp to the edge columns.
 */
public static double[ ] scales( int newNinrows, int newNincols, int oldNinrows, int oldNincols )
{
double ai = (double)oldNincols/newNincols;
double aj = (double)oldNinrows/newNinrows;
return( new double[ ]  { ai, 0, (ai-1)/2, 0, aj, (aj-1)/2 } );
}

public static int[ ][ ] fitSize( int[ ][ ] p00, int newNinrows, int newNincols )
{
int[ ][ ] p01;
int Ninrows, Nincols;

Ninrows = p00.length;
Nincols = p00[0].length;

// Equal sizes skip resampling. For equal sizes, scales would give scale 1 and offset 0, the
// identity map.
if ( newNinrows==Ninrows && newNincols==Nincols )
  return( LinalgInt.copy(p00) );

// p01 is allocated at the new size, so the full-output window of the short affine overload covers
// it exactly.
p01 = new int[ newNinrows ][ newNincols ];
affine( scales(newNinrows,newNincols,Ninrows,Nincols), p00, p01 );
return( p01 );
}

public static double[ ][ ] fitSize( double[ ][ ] p00, int[ ] dontcare, int newNinrows, int newNincols )
{
double[ ][ ] p01;
int Ninrows, Nincols;

Ninrows = p00.length;
Nincols = p00[0].length;

// Equal sizes return Linalg.copy(p00) without resampling.
if ( newNinrows==Ninrows && newNincols==Nincols )
  return( Linalg.copy(p00) );

p01 = new double[ newNinrows ][ newNincols ];
affine( scales(newNinrows,newNincols,Ninrows,Nincols), p00, p01 );
return( p01 );
}

public static double[ ][ ][ ] fitSize( double[ ][ ][ ] p00, int newNinrows, int newNincols )
{
double[ ][ ][ ] p01;
int Nch, ch, Ninrows, Nincols;

Nch = p00.length;
ch = firstChannel( p00 );
// With every channel null there is no size to read, so an array of Nch null channels is returned.
if ( ch==Nch )
  return( new double[ Nch ][ ][ ] );

Ninrows = p00[ch].length;
Nincols = p00[ch][0].length;

if ( newNinrows==Ninrows && newNincols==Nincols )
  return( Linalg.copy(p00) );

// Output channels are allocated only where the input has one. That keeps null channels aligned for
// the channel sampler, and the window comes from the first allocated channel.
p01 = new double[ Nch ][ ][ ];
for ( ch=0; ch<Nch; ch++ )
  if ( p00[ch]!=null )
    p01[ch] = new double[ newNinrows ][ newNincols ];
affine( scales(newNinrows,newNincols,Ninrows,Nincols), p00, p01 );
return( p01 );
}

public static double[ ][ ] fitSize_ColorT2D( double[ ][ ] p00, int newNinrows, int newNincols )
{
double[ ][ ] p01;
int Ninrows, Nincols;

Ninrows = p00.length;
Nincols = p00[0].length;

if ( newNinrows==Ninrows && newNincols==Nincols )
  return( Linalg.copy(p00) );

// p01 is allocated at the new size, and affine_ColorT2D then covers it with its full-output
// window.
p01 = new double[ newNinrows ][ newNincols ];
affine_ColorT2D( scales(newNinrows,newNincols,Ninrows,Nincols), p00, p01 );
return( p01 );
}

};
