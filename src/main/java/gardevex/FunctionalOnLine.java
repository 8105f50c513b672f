package gardevex;

/**
 * Restriction of FunctionalAbstract to a line through the variable space
 * usage:
 * FunctionalOnLine f1 = new FunctionalOnLine(f);
<p> either<pre>
f1.activateVariable(xpt, iVariable);
</pre> or<pre>
f1.activateLineDir(xpt, linedir);
</pre><p>
where xpt is the base point
<br>
linedir is the line direction, normalized to have length=1 on activation

*/
public class FunctionalOnLine extends Functional1DAbstract
{
    private final FunctionalAbstract F;
    private double min=0.0, max=0.0, minStep=0.0;
    @Override
    public double min() {return min;}
    @Override
    public double max() {return max;}
    @Override
    public double minStep() {return minStep;}
    /**
     * -2 means no line is set and f exits; -1 means a general direction D; 0 or more is the index
     * of the single coordinate that x replaces.
     */
    private int lineType=-2;
    private double[] X0=null, D=null;

    public FunctionalOnLine(FunctionalAbstract fa) {F=fa;}
    @Override
    public double f(double x)
    {
        if(lineType <= -2) Errors.errexit("undefined line in FunctionalOnLine");
        double[] newx = Linalg.copy(X0);
        // D has unit length, so x is the distance from X0 along the line.
        if(lineType == -1) Linalg.addlin(newx, x, D);
        else newx[lineType] = x;
        return F.f(newx);
    }
    public void activateVariable(double[] xpt, int iVariable)
    {
	X0=Linalg.copy(xpt); lineType=iVariable;
	// In single-variable mode x is that coordinate itself, so the line takes that variable's own
	// bounds and step.
	min=F.min(iVariable); max=F.max(iVariable); minStep=F.minStep(iVariable);
    }
    public void activateLineDir(double[] xpt, double[] linedir)
    {
	X0=Linalg.copy(xpt); lineType=-1; D=Linalg.copy(linedir);
	Linalg.makeUnitVector(D);
	setBounds(X0, D);
    }
    public void activateLine2P(double[] xpt1, double[] xpt2)
    { activateLineDir(xpt1, Linalg.diffvecs(xpt2, xpt1)); }
    private void setBounds(double[] xpt, double[] linedir)
    {
	// newminStep -1 marks that no component has constrained the line yet. If every component of
	// linedir is zero the bounds stay empty (min 1, max -1).
	double newmin=1.0, newmax=-1.0, newminStep=-1.0, dg, vmin, vmax, vstep, dxd;
	boolean reset=false;
	for(int i=0; i<F.length(); i++) {
	    dg=linedir[i]; dxd=xpt[i];
	    vmin=vmax=vstep=0.0;
	    vmin=F.min(i); vmax=F.max(i); vstep=F.minStep(i);
	    // Line parameter t must keep xpt_i + t*dg in [vmin, vmax]. For example vmin=0, vmax=10,
	    // xpt_i=2, dg=0.5 gives t in [-4, 16], and the step grows to minStep/0.5.
	    if(dg > 0) {vstep=vstep/dg; vmin=(vmin-dxd)/dg; vmax=(vmax-dxd)/dg;}
	    // A negative dg turns the bounds around: the upper bound vmax gives the lower end in t.
	    else if(dg < 0) {vstep=-vstep/dg; double vlow=vmin; vmin=(vmax-dxd)/dg; vmax=(vlow-dxd)/dg;}
	    else if(dxd < vmin || dxd > vmax) reset=true;
	    // components with zero direction do not constrain the line
	    if(dg != 0.0 && newminStep == -1) {
		newmin=vmin; newmax=vmax; newminStep=vstep;
	    } else if(dg != 0.0) {
		// Intersect with the intervals of the earlier components and keep the finest step.
		newmin = Math.max(newmin, vmin);
		newmax = Math.min(newmax, vmax);
		newminStep = Math.min(newminStep, vstep);
	    }
	}
	// A base point outside the bounds of a coordinate the line does not move leaves it empty.
	if(reset) {newmin=1.0; newmax=-1.0;}
	min=newmin; max=newmax; minStep=newminStep;
    }
}
