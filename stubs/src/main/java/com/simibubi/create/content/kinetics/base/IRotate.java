// Stand-in for Create's IRotate, the block type that rotation passes through; the mod only passes
// it along.
package com.simibubi.create.content.kinetics.base;

public interface IRotate {
}
