/*
 * Stand-in for the client's render pipeline: only its name, which drawing records.
 */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
